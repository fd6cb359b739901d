/*
 * Holds one layer's display settings, read once from a property map, and recolors drawing colors
 * to match them. The constructor fills the flags and sizes the per-stub visibility and frozen
 * arrays from the owner's counter at that moment. A stub index set later picks which array slot
 * `isShown` and `isFrozen` read, and -1 means no stub is assigned. `adjustColor` applies the tint,
 * grayscale, background swap and bilevel settings in a fixed order.
 */
package com.alvozo.doc.model;

import com.alvozo.cache2.NameValuePair;
import com.alvozo.cache2.StyleKey;
import com.alvozo.cache2.ViewOption;

import java.awt.Color;
import java.awt.Image;
import java.util.Map;

public abstract class DocLayer implements Cloneable {

  protected Map props;

  protected Image image;

  protected boolean grayscale,blackWhite,printable;

  protected boolean keepColors;

  protected boolean visible;

  protected boolean[] layerVisible,layerFrozen;

  protected Color tint = null;

  protected Color background;

  protected DocumentObject owner;

  protected int index;

  public DocLayer(DocumentObject owner, Map props, boolean keepColors){

    this.props=props;

      this.keepColors=keepColors;
      
      this.owner=owner;

      index=-1;

      grayscale=lookupFlag(props,ViewOption.MONOCHROME,false);

      blackWhite=lookupFlag(props,ViewOption.BILEVEL,false);

      if(keepColors){
        blackWhite=lookupFlag(props,ViewOption.BILEVEL,false);
      }

      printable=lookupFlag(props,ViewOption.SCALE_TO_GRAY,false);

      background=(Color)lookupValue(props,ViewOption.BACKGROUND_COLOR,Color.white);

      visible=lookupFlag(props,new NameValuePair(owner.getName2(),"Visible"),true);

      // Both arrays are fixed at the owner's count now, so a stub index handed out after
      // construction has no slot here.
      layerVisible=new boolean[owner.getCounter()];

      layerFrozen=new boolean[owner.getCounter()];

        for(short stubNo=0;stubNo<layerVisible.length;stubNo++){

          layerVisible[stubNo]=lookupFlag(props,new StyleKey(owner.getName2(),stubNo,"Visible"),true);

          layerFrozen[stubNo]=lookupFlag(props,new StyleKey(owner.getName2(),stubNo,"Frozen"),false);

        }

  }//end of constructor

  public void setImage(Image image){
    this.image=image;
  }//end of method.

  public Image getImage(){
    return image;
  }//end of method.
  
  /**
   * The index must be -1 or below the array length taken in the constructor, or `isShown` and
   * `isFrozen` throw.
   */
  public void setIndex(int index){
    this.index=index;
  }//end of method

  /**
   * With a stub index, the layer is shown only when the layer, the stub and the not-frozen state
   * all agree.
   */
  public boolean isShown(){

    if(visible&&index!=-1) return layerVisible[index]&&!isFrozen();

    return visible;

  }//end of method

  public boolean isFrozen(){

    if(index!=-1) return layerFrozen[index];

    return false;

  }//end of method

  /**
   * `Object.clone` copies fields shallowly, so the clone shares the props map and both flag arrays
   * with this layer.
   */
  public Object clone(){
    try{
      return super.clone();
    }
    catch (CloneNotSupportedException e){
      return null;
    }
  }//end of method

  public void setTint(Color tint){
    this.tint=tint;
  }//end of method

  public boolean getKeepColors(){
    return keepColors;
  }//end of method

  public boolean getPrintable(){
    return printable;
  }//end of method
  
  /**
   * Because `lookupValue` falls back to white, `background` is never null here.
   */
  public boolean hasBlackBackground(){
    return background.equals(Color.black);
  }//end of method

  public DocumentObject getOwner(){
    return owner;
  }//end of method

  public Color getBackground(){
    return background;
  }//end of method

  public Color adjustColor(Color newColor){

    if(tint!=null){
      Color color=tint;
      newColor=new Color(color.getRed(),color.getGreen(),color.getBlue(),newColor.getAlpha());
    }

      if(grayscale){

        // The luminance weights sum to 1.0, so gray stays within 0..255.
        int gray=(int)(newColor.getRed()*0.3+newColor.getGreen()*0.6+newColor.getBlue()*0.1);
        newColor=new Color(gray,gray,gray,newColor.getAlpha());

      }

      // Only pure black and pure white are swapped, so they stay visible against a black
      // background.
      if(hasBlackBackground()&&!keepColors){

        if(newColor.getRed()==0&&newColor.getGreen()==0&&newColor.getBlue()==0){
          newColor=new Color(255,255,255,newColor.getAlpha());
        }
        else if(newColor.getRed()==255&&newColor.getGreen()==255&&newColor.getBlue()==255){
          newColor=new Color(0,0,0,newColor.getAlpha());
        }

      }

      if(blackWhite){

        // For example, (200,200,200) gives 60+120+20=200, which maps to black normally and to
        // white on a black background.
        int agray=(int)(newColor.getRed()*0.3+newColor.getGreen()*0.6+newColor.getBlue()*0.1);

          if(agray>250) newColor=Color.white;
          else newColor=Color.black;

          if(hasBlackBackground()){
            if(agray>5) newColor=Color.white;
            else newColor=Color.black;
          }

       }

     return newColor;

  }//end of method

  public static boolean lookupFlag(Map props,Object key,boolean value){

    Object val=props.get(key);

     // A stored value that is not a Boolean makes this cast throw `ClassCastException`.
     if(val!=null) return((Boolean)val).booleanValue();

     return value;

  }//end of method

  public boolean lookupFlag(Object key,boolean value){
    return lookupFlag(props,key,value);
  }//end of method

  public static Object lookupValue(Map props,Object key,Object value){

    Object val=props.get(key);

     if(val!=null) return val;

     return value;

  }//end of method

  public Object lookupValue(Object key,Object value){
    return lookupValue(props,key,value);
  }//end of method

}//end of class
