/*
 * Stand-in for java.rmi.activation.ActivationID, which JDK 17 removed (JEP 407): the identity that the activation
 * system hands to the object it creates, and under which it keeps it.
 */
package java.rmi.activation;

/**
 * Has no methods; equality is identity, unlike the JDK class.
 */
public class ActivationID
{
}
