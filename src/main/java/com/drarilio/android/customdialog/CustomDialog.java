package com.drarilio.android.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Static helpers that show an alert and report the pressed button to a Handler. The message's what
 * is the caller's value, arg1 is the dialog type and arg2 is the answer code.
 */
public class CustomDialog {
	
	 
	public static final int DIALOG_ONE_BUTTON=1;
	public static final int DIALOG_TWO_BUTTONS=2;
	public static final int DIALOG_THREE_BUTTONS=3;
	public static final int DIALOG_ANSWER_YES=1;
	public static final int DIALOG_ANSWER_NO=2;
	public static final int DIALOG_ANSWER_OK=3;
      
	
	/**
	 * Shared and non-final, so a change applies to every dialog shown after it.
	 */
	static int DIALOG_ICON = android.R.drawable.presence_offline;
	

	

//METHOD SELECTION
	/**
	 * Main dialog method. You must pass on the following parameters:
	 * 
	 * @param act (The activity that needs the dialog)
	 * @param con (The context. Usually "this")
	 * @param title (The title of the dialog int->Resources.id)
	 * @param message (The message of the dialog int->Resources.id)
	 * @param type (The type of the dialog can be 1 2 or 3)
	 * @param handler (The handler for the response HAS TO BE final Handler handler to be visible in the dialog code)
	 * @param what (The value we want the dialog to return int->Resources.id)
	 */
		public static void showDialog(Activity act, Context con, int title, int message, int type, final Handler handler, final int what){
		  // Only types 1, 2 and 3 show a dialog. Any other value returns without showing anything
		  // or sending a message. Texts are read from act's resources, but the dialog is built on
		  // con. An unknown resource id throws Resources.NotFoundException.
		  if (type==DIALOG_ONE_BUTTON){
			  displayDialogOneButton(con,act.getResources().getString(title), act.getResources().getString(message), handler, what);
		  }else if (type==DIALOG_TWO_BUTTONS){
			  displayDialogTwoButton(con,act.getResources().getString(title), act.getResources().getString(message), handler, what);
		  }else if (type==DIALOG_THREE_BUTTONS){
			  displayDialogThreeButton(con,act.getResources().getString(title), act.getResources().getString(message), handler, what);
		  }
		  }
	
		/**
		 * Main dialog method. You must pass on the following parameters:
		 * 
		 * @param act (The activity that needs the dialog)
		 * @param con (The context. Usually "this")
		 * @param title (The title of the dialog int->Resources.id)
		 * @param message (The message of the dialog String)
		 * @param type (The type of the dialog can be 1 2 or 3)
		 * @param handler (The handler for the response HAS TO BE final Handler handler to be visible in the dialog code)
		 * @param what (The value we want the dialog to return int->Resources.id)
		 */
		public static void showDialog(Activity act, Context con, int title, String message, int type, final Handler handler, final int what){
		  if (type==DIALOG_ONE_BUTTON){
			  displayDialogOneButton(con,act.getResources().getString(title), message, handler, what);
		  }else if (type==DIALOG_TWO_BUTTONS){
			  displayDialogTwoButton(con,act.getResources().getString(title), message, handler, what);
		  }else if (type==DIALOG_THREE_BUTTONS){
			  displayDialogThreeButton(con,act.getResources().getString(title), message, handler, what);
		  }
		  }
		/**
		 * Main dialog method. You must pass on the following parameters:
		 * 
		 * @param act (The activity that needs the dialog)
		 * @param con (The context. Usually "this")
		 * @param title (The title of the dialog String)
		 * @param message (The message of the dialog String)
		 * @param type (The type of the dialog can be 1 2 or 3)
		 * @param handler (The handler for the response HAS TO BE final Handler handler to be visible in the dialog code)
		 * @param what (The value we want the dialog to return int->Resources.id)
		 */
			public static void showDialog(Activity act, Context con, String title, String message, int type, final Handler handler, final int what){
			  if (type==DIALOG_ONE_BUTTON){
				  displayDialogOneButton(con,title, message, handler, what);
			  }else if (type==DIALOG_TWO_BUTTONS){
				  displayDialogTwoButton(con,title, message, handler, what);
			  }else if (type==DIALOG_THREE_BUTTONS){
				  displayDialogThreeButton(con,title, message, handler, what);
			  }
		  }

	
	//ONE BUTTON DIALOG
		/**
		 * Calls the actual dialog.
		 * @param title
		 * @param message
		 */
	private static void displayDialogOneButton(Context con, String title, String message, final Handler handler, final int what){ 

		AlertDialog.Builder alertbox = new AlertDialog.Builder(con);
		alertbox.setIcon(DIALOG_ICON);
		alertbox.setTitle(title);
		alertbox.setMessage(message);
		// Not cancelable, so OK is the only way out and each showing sends exactly one message.
		alertbox.setCancelable(false);
	     
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface arg0, int arg1) {
			    	  
			    	  // The click runs on the UI thread. sendMessage queues the result on the
			    	  // handler's own thread.
			    	  handler.sendMessage(handler.obtainMessage(what, DIALOG_ONE_BUTTON, DIALOG_ANSWER_OK));
			     
			    }	
			});
		 		        
		
		alertbox.show();
			}
	//TWO BUTTONS DIALOG
	   /**
	    * Calls the actual dialog.
	    * @param title
	    * @param message
	    */
		private static void displayDialogTwoButton(Context con, String title, String message, final Handler handler, final int what){
			
			// This dialog stays cancelable. Dismissing it with Back sends no message, so callers
			// must not rely on an answer arriving.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(con);
			alertbox.setIcon(DIALOG_ICON);
			alertbox.setTitle(title);
			alertbox.setMessage(message);
		     
			alertbox.setPositiveButton("ΝΑΙ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
						  
						 handler.sendMessage(handler.obtainMessage(what, DIALOG_TWO_BUTTONS, DIALOG_ANSWER_YES));
				     
					}
				});
			
			alertbox.setNegativeButton("ΟΧΙ", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface arg0, int arg1) {
			           
			    	   handler.sendMessage(handler.obtainMessage(what, DIALOG_TWO_BUTTONS, DIALOG_ANSWER_NO));
			    	   
			        }
			    });
		
									
			
			alertbox.show();
				}
			//THREE BUTTONS DIALOG
			   /**
			    * Calls the actual dialog.
			    * @param title
			    * @param message
			    */
			private static void displayDialogThreeButton(Context con, String title, String message, final Handler handler, final int what){
					
				// Cancelable like the two-button dialog, so dismissing it sends nothing.
				AlertDialog.Builder alertbox = new AlertDialog.Builder(con);
				alertbox.setIcon(DIALOG_ICON);
				alertbox.setTitle(title);
				alertbox.setMessage(message);
				
				 //Button answers: 1:YES, 2:NO, 3:ΑΚΥΡΩΣΗ
			     
				alertbox.setPositiveButton("ΝΑΙ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					         
					     
							 handler.sendMessage(handler.obtainMessage(what, DIALOG_THREE_BUTTONS, DIALOG_ANSWER_YES));
					     
					}
				});
				
				alertbox.setNegativeButton("ΟΧΙ", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface arg0, int arg1) {
				           
						 handler.sendMessage(handler.obtainMessage(what, DIALOG_THREE_BUTTONS, DIALOG_ANSWER_NO));
							
				        }
				});
				
				alertbox.setNeutralButton("ΑΚΥΡΩΣΗ", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface arg0, int arg1) {
				           
							// The neutral button reports DIALOG_ANSWER_OK, the same code as the
							// one-button OK. Only arg1 (DIALOG_THREE_BUTTONS) tells the two apart.
							handler.sendMessage(handler.obtainMessage(what, DIALOG_THREE_BUTTONS, DIALOG_ANSWER_OK));
						
				        }
				});
				
				alertbox.show();
					}
				
				}
