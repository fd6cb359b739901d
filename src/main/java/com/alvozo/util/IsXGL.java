package com.alvozo.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * This class is used to determine if a document is an XGL xml
 * document by checking for certain XGL tags.
 */
public class IsXGL {


   /**
    * A possible return value when checking to see if the file
    * contained xgl informaion.
    */
   public static final int NOT_XGL = 0;

   /**
    * A possible return value when checking to see if the file
    * contained xgl informaion.
    */
   public static final int XGL = 567;

   /**
    * A possible return value when checking to see if the file
    * contained xgl informaion.
    */
   public static final int XGL_COMPRESSED = 568;

   private static String[] KEYWORDS= {"ALPHA", "AMB", "AMBIENT", "BACKCOLOR",
     "BACKGROUND", "DIFF", "DIFFUSE", "DIRECTION", "DIRECTIONALLIGHT",
      	"EMISS", "LIGHTING", "MAT", "MESH", "OBJECT", "P", "SHINE", "SPEC", "SPECULAR" };

   private static Vector keywordList=new Vector(Arrays.asList(KEYWORDS));

   /**
    * This method checks the start of the XML file and looks for
    * various types of tags to make sure this is an XGL file. This
    * routine inflates information if it has been compressed.
    *
    * @param fname the file to check.
    * @return one of the constants for NOT_XGL, XGL, or XGL_COMPRESSED.
    */
   public synchronized static int isXGL(String fname) {
      byte[] buf = new byte[1024];
      int snt;
      String str;
      File file=null;
      boolean xglFound[] = new boolean[KEYWORDS.length];
      for( snt=0; snt<xglFound.length; snt++ ) {
         xglFound[snt]=false;
      }
      FileInputStream fis = null;
      InputStream is=null;
      boolean isCompressed=false;
      int firstChar,secondChar;
      try {
         file=new File(fname);
         fis = new FileInputStream(file);
         firstChar=fis.read();
         secondChar=fis.read();
         // zlib header check
         if( firstChar == 0x78 && (256*firstChar+secondChar)%31 == 0) {
           isCompressed=true;
         }
         fis.close();
         fis = new FileInputStream(file);
         if( isCompressed ) {
            is = new InflaterInputStream(fis);
         } else {
            is = fis;
         }
         DataInputStream dis = new DataInputStream(is);
         dis.read(buf);
         dis.close();
      } catch(FileNotFoundException ex) {
         return NOT_XGL;
      } catch(IOException ex) {
         return NOT_XGL;
      }
      str = new String(buf);
      int start=0;
      int num=0;
      while(true) {
         int open=str.indexOf("<",start);
         int end=str.indexOf(">",start);
         if( open == -1 || end == -1 || open >= end ) {
            return NOT_XGL;
         }
         String st=str.substring(open+1,end).toUpperCase();
         if( start == 0 ) {
            // the first tag must be the WORLD tag
            if(!st.equals("WORLD")) {
               return NOT_XGL;
            }
         } else {
            if( st.startsWith("/") ) {
               st=st.substring(1);
            }
            if( keywordList.contains(st) && !xglFound[keywordList.indexOf(st)] ) {
               xglFound[keywordList.indexOf(st)]=true;
               num++;
               if( num > 5 ) {
                  if( isCompressed ) {
                     return XGL_COMPRESSED;
                  } else {
                     return XGL;
                  }
               }
            }
         }
         start=end+1;
      }
   }
}
