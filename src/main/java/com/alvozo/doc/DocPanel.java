package com.alvozo.doc;

import com.alvozo.cache2.ViewOption;
import com.alvozo.util.JREAware;
import com.alvozo.util.Status;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ConcurrentModificationException;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public abstract class DocPanel extends JPanel { // swing

  DocumentView context;

  Image buffer;

  protected boolean blankPaint;

  Boolean pending;

  Object lock;

  Dimension lastSize;

  boolean complete;
  
  /**
   *  Constructs a new doc panel.
   *
   *  @param context document view.
   */
  public DocPanel(DocumentView context){

    // Swing double buffering is off because this class keeps its own buffer of the rendered
    // layers.
    super(false);
    
    setOpaque(true);

      this.context = context;
      setBackground(Color.white);

      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      lock=new Object();

      blankPaint=true;

      pending=Boolean.valueOf(false);

      complete=true;

  }//end of constructor

  public void addKeyListener(KeyListener l){
  	// On this JRE check the new listener is registered ahead of every listener already present, so
  	// it comes first in registration order. The earlier listeners are removed and then added back
  	// in their old order.
  	if(JREAware.compareJREVersion("1.4")){
  		KeyListener[] listeners=getKeyListeners();
  		for(int i=0; i<listeners.length; i++) this.removeKeyListener(listeners[i]);
  		super.addKeyListener(l);
  		for(int i=0; i<listeners.length; i++) super.addKeyListener(listeners[i]);
  	}else{
  		super.addKeyListener(l);
  	}
  }
  
  public void setComplete(boolean complete){
    this.complete=complete;
  }//end of method

  /**
   *  Sets last size.
   *
   *  @param size last size.
   */
  public void setLastSize(Dimension size){
    lastSize=size;
  }//end of method

  /**
   *  Return paint complete flag.
   */
  public boolean getComplete(){
    return complete;
  }//end of method

  /**
   *  Sets blank paint flag.
   *
   *  @param blank blank paint flag.
   */
  public void setBlankPaint(boolean blank){
    blankPaint=blank;
  }//end of method

  /**
   *  Return blank paint flag.
   */
  public boolean getBlankPaint(){
    return blankPaint;
  }//end of method

  /**
   *  Return document view.
   */
  public DocumentView getContext(){
    return context;
  }//end of method

  /**
   *  Create buffer.
   *
   */
  public void createBuffer(){

    // A buffer that already exists is kept even if the size changed; clearBuffer must run first to
    // force a new one.
    if(!getSize().equals(lastSize))
    	{
          lastSize=getSize();
    	}

      try{

        synchronized(lock){

          if(buffer==null)
          	{
          	  buffer=createImage(getWidth(),getHeight());
          	  // createImage returns null when the panel is not displayable.
          	  if(buffer==null) return; // taken out of its window meanwhile: the page was closed
        	  Graphics g = buffer.getGraphics();
        	  g.setClip(0,0,getWidth(),getHeight());
          
        	  context.paintLayers(g,false);    
          	}

        }

      }
      catch(Exception ex){
      	Status.exception("Doc2D","Render",ex);
      }

  }//end of method

  /**
   *  Clear buffer.
   *
   */
  public void clearBuffer(){

    synchronized(lock){
      buffer=null;
    }

  }//end of method

  /**
   *  Sets pending flag.
   *
   *  @param pending pending flag.
   */
  public void setPending(boolean pending){
  	synchronized(this.pending){
  		this.pending=new Boolean(pending);
  	}
  }//end of method

  /**
   *  Return pending flag.
   */
  public boolean getPending(){
    return pending.booleanValue();
  }//end of method

  /**
   *  Renders the display at a scale factor.
   *
   *  @param scale scale factor.
   *  @return buffered image
   */
  public BufferedImage renderScaled(Double scale){

  	int curWidth=this.getWidth();
    int curHeight=this.getHeight();
    int w=curWidth;
    int h=curHeight;
    
    double sf=0;
    double rs=0;
    double ty=0;
    double fh=0;
    AffineTransform xfOrig=null;
    
    if(scale!=null){

        rs=w;
        ty=h;

        sf=scale.doubleValue();

        // The cast truncates the size: an 801x601 panel at sf 1.5 gives 1201x901.
        w=(int)(rs*sf);
        h=(int)(ty*sf);

    }

     BufferedImage targetImage=(BufferedImage)createImage(w,h);

     if(targetImage==null) return null;

     Graphics2D imageGraphics=(Graphics2D)targetImage.getGraphics();
     imageGraphics.setClip(0,0,w,h);

     fillBackground(imageGraphics,0,0,w,h);

     if(scale!=null){

       AffineTransform xf=(AffineTransform)context.getTransform();
       xfOrig=(AffineTransform)xf.clone();

       // The new transform keeps the view's scale and shear and multiplies its translation by sf.
       // The scale(sf,sf) below then scales the linear part, so the result is the view transform
       // followed by a uniform scale of sf.
       AffineTransform xf2=new AffineTransform(xf.getScaleX(),
                                               xf.getShearY(),
                 	                           xf.getShearX(),
                 	                           xf.getScaleY(),
                 	                           xf.getTranslateX()*sf,
                 	                           xf.getTranslateY()*sf);

       xf2.scale(sf,sf);
       context.setProperty(ViewOption.TRANSFORM,xf2,false);

     }

     try{
       context.paintLayers(imageGraphics,false);
       context.paintPainters(imageGraphics,false);
     }finally{
       // The view transform is restored even when painting throws, so the view is never left at
       // the export scale.
       if(scale!=null){
         context.setProperty(ViewOption.TRANSFORM,xfOrig,false);
       }
     }

     return((BufferedImage)targetImage);

  }//end of method

  /**
   *  Renders a region of the display.
   *
   *  @param srcX x pixel.
   *  @param srcY y pixel.
   *  @param regionWidth region width.
   *  @param regionHeight region height.
   *  @param sf scale factor.
   *  @return buffered image
   */
  public BufferedImage renderRegion(int srcX,int srcY,int regionWidth,int regionHeight,double sf){
        
        AffineTransform xf=(AffineTransform)context.getTransform();
        AffineTransform xfOrig=(AffineTransform)xf.clone();
        
       BufferedImage targetImage=(BufferedImage)createImage(regionWidth,regionHeight);

       if(targetImage==null) return null;

       Graphics2D imageGraphics=(Graphics2D)targetImage.getGraphics();
       imageGraphics.setClip(0,0,regionWidth,regionHeight);

       fillBackground(imageGraphics,0,0,regionWidth,regionHeight);
           
       AffineTransform xf2=new AffineTransform(xf.getScaleX(),
                                             xf.getShearY(),
       	                           xf.getShearX(),
       	                           xf.getScaleY(),
       	                           xf.getTranslateX()*sf-srcX,
       	                           xf.getTranslateY()*sf-srcY);
       	                           
       xf2.scale(sf,sf);
       context.setProperty(ViewOption.TRANSFORM,xf2,false);

       try{
         context.paintLayers(imageGraphics,false);
         context.paintPainters(imageGraphics,false);
       }finally{
         context.setProperty(ViewOption.TRANSFORM,xfOrig,false);
       }

      return((BufferedImage)targetImage);
  	
  }//end of method


  /**
   *  Scroll buffer.
   *
   *  @param dx x offset.
   *  @param dy y offset.
   */
  public void scrollBuffer(int dx,int dy){

    if(dx==0&&dy==0) return;

      Graphics g2;

      try{

        synchronized(lock){

          if(buffer==null) return;

          Image temp=createImage(getWidth(),getHeight());

          if(temp==null) return;

          g2=temp.getGraphics();
          // The old buffer is copied shifted by (dx,dy), and only the uncovered strips are
          // repainted below. With dy=20 the top 20 rows are redrawn; with dy=-20 the strip
          // starting at height-20 is redrawn.
          g2.drawImage(buffer,dx,dy,getWidth(),getHeight(),null);
          buffer=temp;

        }

         if(dy>0){
            g2.setClip(0,0,getWidth(),dy);
            fillBackground(g2,0,0,getWidth(),dy);
            context.paintLayers(g2,false);
         }
         else if(dy<0){
            g2.setClip(0,getHeight()+dy,getWidth(),-dy);
            fillBackground(g2,0,getHeight()+dy,getWidth(),-dy);
            context.paintLayers(g2,false);
         }

         if(dx>0){
           // The side strip skips the rows the horizontal strip already covered, so no area is
           // painted twice.
           if(dy>=0){
             g2.setClip(0,dy,dx,getHeight()-dy);
             fillBackground(g2,0,dy,dx,getHeight()-dy);
             context.paintLayers(g2,false);
           }
           else{
             g2.setClip(0,0,dx,getHeight()+dy);
             fillBackground(g2,0,0,dx,getHeight()+dy);
             context.paintLayers(g2,false);
           }
         }
         else if(dx<0){
           if(dy>=0){
              g2.setClip(getWidth()+dx,dy,-dx,getHeight()-dy);
              fillBackground(g2,getWidth()+dx,dy,-dx,getHeight()-dy);
              context.paintLayers(g2,false);
           }
           else{
             g2.setClip(getWidth()+dx,0,-dx,getHeight()+dy);
             fillBackground(g2,getWidth()+dx,0,-dx,getHeight()+dy);
             context.paintLayers(g2,false);
           }
         }

      }
      catch(Exception ex){
        Status.exception("Doc2D","Render",ex);
      }

  }//end of method

  /**
   *  Fill background.
   *
   *  @param g2 graphics.
   *  @param x x pixel.
   *  @param y y pixel.
   *  @param w fill width.
   *  @param h fill height.
   */
  void fillBackground(Graphics g2,int x,int y,int w,int h){

    Color color=(Color)context.getProperty(ViewOption.BACKGROUND_COLOR);

      // White and unset colours are not filled, so those pixels keep the image's initial contents.
      if(color!=null&&!color.equals(Color.white)){
      	g2.setColor(color);
        g2.fillRect(x,y,w,h);
      }

  }//end of method

  /**
   *  Paint background.
   *
   *  @param g graphics.
   */
  public void paintBackground(Graphics g){

    Color color = (Color)context.getProperty(ViewOption.BACKGROUND_COLOR);
    
      // The whole panel is always filled, with white when no colour is set, because the panel is
      // opaque.
      if(color!=null){
        g.setColor(color);
        g.fillRect(0,0,getWidth(),getHeight());
      }
      else{
        g.setColor(Color.white);
        g.fillRect(0,0,getWidth(),getHeight());
      }

  }//end of method

  /**
   *  Main swing paint callback
   *
   *  @param g2 graphics environment.
   */
  public void paint(Graphics g2){
  	  
    if(blankPaint){

      paintBackground(g2);

      complete=true;

    }
    else{
    	
      complete=false;

      setPending(true);
      
      // After a resize the active zoom mode is put again so the view can refit. Fit wins over
      // height, and height wins over width; a retained transform skips this step.
      if(!getSize().equals(lastSize)){

    	// reset size actions for "retain transform"
    			
  	    if(!ViewOption.getBooleanOption(context, ViewOption.RETAIN_XFORM , false))
  	    {
  	    	if(ViewOption.getBooleanOption(context,ViewOption.ZOOM_TO_FIT,false))
  	    		context.putProperty(ViewOption.ZOOM_TO_FIT,Boolean.TRUE);
  	    	else if(ViewOption.getBooleanOption(context,ViewOption.ZOOM_TO_HEIGHT,false))
  	    		context.putProperty(ViewOption.ZOOM_TO_HEIGHT,Boolean.TRUE);
  	    	else if(ViewOption.getBooleanOption(context,ViewOption.ZOOM_TO_WIDTH,false))
  	    		context.putProperty(ViewOption.ZOOM_TO_WIDTH,Boolean.TRUE);
  	    }
    	  	
        lastSize=this.getSize();
        
    	// repaint the left component of an enclosing split pane, if any
            
            Container container=getParent();
            
            // The search stops at the nearest JSplitPane ancestor. When there is none, container
            // ends as null and nothing is repainted.
            while(!(container instanceof JSplitPane)&&container!=null){
              container=container.getParent();
            }

            if(container!=null){
            	if(((JSplitPane)container).getLeftComponent()!=null)
            		((JSplitPane)container).getLeftComponent().repaint();
            }
      }
            
      // Before any transform exists, the initial zoom factor is stored, with "Fit" used when none
      // is set.
      if(ViewOption.getOption(context,ViewOption.TRANSFORM,null)==null)
      	context.putProperty(ViewOption.INITIAL_ZOOM_FACTOR , ViewOption.getOption(context,ViewOption.INITIAL_ZOOM_FACTOR,"Fit"));
            
      synchronized(lock){

        // A buffer whose size differs from the panel's is dropped so that it is rendered again.
        if(buffer!=null)
        {
          if(buffer.getWidth( null ) != this.getWidth())
            buffer = null;
          else if(buffer.getHeight( null ) != this.getHeight())
            buffer = null;
        }
     
      try{
        if(buffer==null)
        {
          Status.update("Doc2D",2,"Render");

          Cursor oldCursor=getCursor();
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          buffer=createImage(getWidth(),getHeight());

          // This return leaves complete false.
          if(buffer==null){ // taken out of its window meanwhile: the page was closed
            setCursor(oldCursor);
            return;
          }

          Graphics g = buffer.getGraphics();

          Color color = (Color)context.getProperty(ViewOption.BACKGROUND_COLOR);
          if(color!=null&&!color.equals(Color.white))
          {
        	g.setColor(color);
    		g.fillRect(0,0,this.getWidth(),this.getHeight());
    		Status.log(4, color.toString());
          }

          g.setClip(0,0,this.getWidth(),this.getHeight());

          try{
            context.paintLayers(g,false);
          }finally{
            Status.update("Doc2D",2,"");
            setCursor(oldCursor);
          }
        }
        
        // Painters are drawn straight onto the screen graphics on every paint, over the cached
        // layers, and are never stored in the buffer.
        g2.drawImage(buffer,0,0,getWidth(),getHeight(),this);

          context.paintPainters(g2,false);
        } catch(java.util.ConcurrentModificationException e){ 
        	// ignored
        } catch(Exception ex){
        	Status.exception("Doc2D","Render",ex);
        }

      }//end synch

      // This point is reached even after an exception was reported above.
      complete=true;
      
    }

  }//end of method

}//end of class
