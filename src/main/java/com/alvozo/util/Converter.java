package com.alvozo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class provides general conversion routines.
 */
public final class Converter {


    /**
     * This method converts an Object to a byte array
     * using an ObjectOutputStream.
     * @param object the Object to be converted.
     * @return the serialized bytes, or an empty array for null
     */
   public static byte[] objectToByteArray(Object object) throws IOException {
      if( null == object ) {
         return new byte[0];
      }
      ByteArrayOutputStream bOut = new ByteArrayOutputStream();
      ObjectOutputStream oOut = new ObjectOutputStream(bOut);
      oOut.writeObject(object);
      oOut.close();
      return bOut.toByteArray();
   }

   public static Object byteArrayToObject(byte[] byteArray) throws Exception {
      if( null == byteArray || byteArray.length == 0 ) {
         return null;
      }
      ByteArrayInputStream bIn = new ByteArrayInputStream(byteArray);
      ObjectInputStream oIn = new ObjectInputStream(bIn);
      Object obj = oIn.readObject();
      oIn.close();
      return obj;
   }
}
