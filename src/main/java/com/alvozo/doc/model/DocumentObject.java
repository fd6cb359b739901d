package com.alvozo.doc.model;

import com.alvozo.cache.Cacheable;
import com.alvozo.doc2d.layer.LayerStub;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class DocumentObject implements Cacheable, Serializable {

  protected Integer counter;

  protected String name;

  public DocumentObject(String name){
    counter=new Integer(0);
    this.name=name;
  }//end of constructor

  protected DocumentObject(){ }//end of constructor

  public synchronized short nextIndex(LayerStub stub){

    counter=new Integer(counter.intValue()+1);

     return((short)(counter.shortValue()-1));

  }//end of method

  public int getCounter(){
    return counter.intValue();
  }//end of method

  public String getName2(){
    return name;
  }//end of method

  public void reset(){}//end of method

  public String getCacheId(){
    return(name);
  }//end of method.
  
  public void readCache(ObjectInputStream ois)throws IOException,ClassNotFoundException{
    counter=(Integer)ois.readObject();
    name=(String)ois.readObject();
  }//end of method.
  
  public void writeCache(ObjectOutputStream oos)throws IOException{
    oos.writeObject(counter);
    oos.writeObject(name);
  }//end of method.

}//end of class
