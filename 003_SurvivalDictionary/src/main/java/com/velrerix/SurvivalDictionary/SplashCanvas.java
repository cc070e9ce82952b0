/*
 * Shows a splash image while run drives the app's start-up in one pass. Each stage shows an image
 * and then calls one midlet step, in the order loadResources, saveAndReload, buildMenus, and
 * finally the main screen and loadAssets. keyPressed and run share the static stage. When a key
 * sets it to 0, run shows a screen at its next check and waits for
 * SurvivalDictionary.exitRequested before going on.
 */
package com.velrerix.SurvivalDictionary;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

   Display display;
 Image image;
 SurvivalDictionary midlet;
 /**
  * At each check, any value other than 0 is replaced by the next stage, so only 0 changes the
  * course of the pass.
  */
 public static byte stage = 3;
 /**
  * run sets this false at the end of its first pass, so the loop body runs once.
  */
 public static boolean running = true;
 
 short width = 0;
 short height = 0;

 public SplashCanvas(SurvivalDictionary midlet) {   
	 try{
		 this.midlet = midlet;
		 display = Display.getDisplay(this.midlet);
		 width = (short) getWidth();
		 height = (short) getHeight();
	 }
	 catch(Exception e){
	 }
 }

 public void run() {   
  while(running){
   try{
  if(stage == 3){
   display.setCurrent(this);
   loadImage("/res/images/siemens.png");
   midlet.loadResources();
  }
  if(stage == 0){
   midlet.showScreen(22);
   while(!SurvivalDictionary.exitRequested)
    Thread.sleep(20);
   stage = 4;
   SurvivalDictionary.exitRequested = false;
  }
  else
   stage = 4;
  if(stage == 4){
   if(display.getCurrent() != this)
    display.setCurrent(this);
   loadImage("/res/images/softex.png");
   midlet.saveAndReload();
  }
  if(stage == 0){
   midlet.showScreen(23);
   while(!SurvivalDictionary.exitRequested)
    Thread.sleep(20);
   stage = 5;
   SurvivalDictionary.exitRequested = false;
  }
  else
   stage = 5;
  if(stage == 5){
   loadImage("/res/images/Application.png");
   midlet.buildMenus();
  }
  if(stage == 0){
   midlet.showScreen(24);
   while(!SurvivalDictionary.exitRequested)
    Thread.sleep(20);
   stage = 1;
   SurvivalDictionary.exitRequested = false;
  }
  else
   stage = 1;
  if(stage == 1){
   // The main list takes commands that startApp makes only once uiStrings is loaded, and this
   // thread can get here first; russianField is the last thing startApp makes.
   while(midlet.russianField == null)
    Thread.sleep(20);
   midlet.showScreen(1);
   midlet.loadAssets();
  }
  }
  catch(Exception e){
  }
  running  = false;
 }
 }

 /**
  * serviceRepaints makes the paint happen before this returns, so the image is on screen before
  * the next loading step starts.
  */
 public void loadImage(String imageLocation) {
  try {
   image = Image.createImage(imageLocation);
   repaint();
   serviceRepaints();
  } catch (Exception e) {
  }
 }

 public void keyPressed(int keyCode) {
  String s = getKeyName(keyCode);
  if(s.equals("Softkey 4"))
   stage = 1;
  else if(s.equals("ON/OFF"))
   stage = 0;
 }

 /**
  * Fills the canvas with white (16777215 is 0xFFFFFF) and then centres the image on it; any
  * exception is swallowed.
  */
 public void paint(Graphics g) {
  try {
   g.setColor(16777215);
   g.fillRect(0, 0, width, height);
   g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
  } catch (Exception e) {
  }
 }
}
