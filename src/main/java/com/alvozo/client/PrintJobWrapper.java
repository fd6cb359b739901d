/*
 * Maps the saved print quality to a target dpi and a PrintQuality attribute, then asks the job's
 * print service which feed resolutions it supports. It adds the lowest supported resolution at or
 * above the target, then prints with those attributes.
 */
package com.alvozo.client;

import com.alvozo.util.Status;

import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;

/**
 * Prints a PrinterJob with quality and resolution attributes derived
 * from the current print settings.
 */
public class PrintJobWrapper {
	PrinterJob printJob;
	
	public PrintJobWrapper(PrinterJob printJob) {
    	this.printJob = printJob;
	}
	
	public void print() {
	   	PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet(); 
	  	
	   	int printQuality = new PrintSettings().getPrintQuality();
	   	
	   	int dpi = 0;
	   	// QUALITY_QUICK and QUALITY_SMART each get their own dpi and quality; any other setting
	   	// falls through to DPI_600 and HIGH.
	   	if (printQuality == PrintSettings.QUALITY_QUICK) {
	   		dpi = PrintSettings.DPI_200;
	   		attrSet.add(PrintQuality.DRAFT);
		}
	   	else if (printQuality == PrintSettings.QUALITY_SMART) {
	   		dpi = PrintSettings.DPI_300;
	   		attrSet.add(PrintQuality.NORMAL);
		}
	   	else {
	   		dpi = PrintSettings.DPI_600;
	   		attrSet.add(PrintQuality.HIGH);
		}

	   	// Ask the current printer which resolutions it supports.
	   	Object supportedValues =
	   		printJob.getPrintService().getSupportedAttributeValues(
	   				PrinterResolution.class, null, null);

	   	int currentDpi[] = new int[1];
	   	int useDpi = -1;
	   	
	   	// The service may report one resolution or an array, so a single value is wrapped in a
	   	// one-element array and pickResolution handles both cases.
	   	if (supportedValues instanceof PrinterResolution) {
	   		PrinterResolution printerResolution = (PrinterResolution) supportedValues;
	   		currentDpi[0] = printerResolution.getFeedResolution(PrinterResolution.DPI);
	   		useDpi = pickResolution(dpi, currentDpi);
	   	}
	   	else if (supportedValues instanceof PrinterResolution[]) {
	   		PrinterResolution[] printerResolutions =
	   			(PrinterResolution[]) supportedValues;
	   		useDpi = pickResolution(dpi, sortedFeedResolutions(printerResolutions));
	   	}

	   	// useDpi stays -1 when nothing supported reaches the target (e.g. target 600 with 200 and
	   	// 300 available); the job then prints with no resolution attribute.
	   	if ((supportedValues != null) && (useDpi != -1)) {
	   		PrinterResolution res = new 
	   			PrinterResolution(useDpi, useDpi, PrinterResolution.DPI);
	   		attrSet.add(res);
	   	}
	   	
	   	// Print failures are only logged, so the caller never learns that printing failed.
	   	try {
	   		printJob.print(attrSet);
	   	}
	   	catch(Exception e) {
	   		Status.log(1,e.toString());
	   	}
	}
	   
   /**
    * Returns the first entry not below requested, which is the smallest adequate one when the
    * array is ascending: 300 against {200,360,600} gives 360; an empty array gives -1.
    */
   private int pickResolution(int requested, int[] available) {
      int useDpi = -1;
      for (int x=0; x<available.length; x++) {
         if (requested <= available[x]) {
            useDpi = available[x];
            break;
         }
      }
      return useDpi;
   }

   /**
    * Collects each feed dpi and bubble-sorts ascending, keeping duplicates.
    */
   private int[] sortedFeedResolutions(PrinterResolution[] list) {
      int[] dpi = new int[list.length];
      for (int x=0; x<dpi.length; x++) {
         dpi[x] = list[x].getFeedResolution(PrinterResolution.DPI);
      }
      
      // Sort them
      for (int pass=dpi.length-1; pass>=0; pass--) {
         for (int i=1; i<=pass; i++) {
            if (dpi[i-1] > dpi[i]) {
               int temp = dpi[i-1];
               dpi[i-1] = dpi[i];
               dpi[i]   = temp;
            }
         }
      }
      return dpi;
   }
}
