package bribero;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class OSCHandler 
{	
	final double OSC_HIGH = 1.0;
	final double OSC_LOW = 0.0;
	
	// This maps an input value to a new range by scaling it with the ratio of the two ranges and offsetting by min2.
	double map(double value, double min1, double max1, double min2, double max2)
	{
	  // Only the ratio uses min1, so the value is taken as measured from zero, which holds for
	  // every call here where min1 is OSC_LOW. Example: 0.5 mapped from 0..1 to 4..36 gives 0.5 /
	  // (1 / 32) + 4 = 20. For empty text, max2 - min2 is 0, the ratio is infinite, and 0 maps to
	  // 0.
	  return value / ((max1 - min1) / (max2 - min2)) + min2;
	}
	
	// If value is > 1 return 1, if value is < 0 return 0, otherwise return value
	double constrain(double value)
	{
		// NaN fails both comparisons and comes back unchanged. Later, (int) turns it into 0.
		if (value > OSC_HIGH)
		{
			value = OSC_HIGH;
		}
		else if (value < OSC_LOW)
		{
			value = OSC_LOW;
		}
		return value;
	}
	
	/**
	 * Written on the Swing event thread and read on the OSC receiving thread, so both accessors
	 * are synchronized.
	 */
	boolean lockToSemantics = false;
	
	public synchronized void setSemanticLock( boolean lock ) { lockToSemantics = lock; }
	
	public synchronized boolean getSemanticLock( ) { return lockToSemantics; }
	
	public OSCHandler( final int incomingPort, final int outgoingPort, final JTextPane textBody, final JFrame outerFrame)
	{	
		// Test message
		OSCMessage testMessage = new OSCMessage();
		testMessage.addArgument(10);
		testMessage.setAddress("testing");

		// Setup osc configuration
		OSCPortIn incoming = null;
		try 
		{
			incoming = new OSCPortIn( incomingPort );
		} 
		catch ( SocketException e1 )
		{
			e1.printStackTrace();
		}
		
		// Copy
		OSCListener copyListener = 
		new OSCListener() 
		{
			// Runs on the OSC receiving thread. Every message must carry a Float as its first
			// argument: no argument, null or another type throws before anything is queued.
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{				
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				// Read the incoming value
				if ( (float)arguments[0] == OSC_HIGH ) 
				{
					// Swing components are only touched on the event thread, so the edit is queued
					// there.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							textBody.copy();
						}
					});
				}
			}
		};
		
		// Cut
		OSCListener cutListener = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{						
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				// Read the incoming value
				if ( (float)arguments[0] == OSC_HIGH )
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							textBody.cut();
						}
					});
				}
			}
		};
		
		// Paste
		OSCListener pasteListener = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				// Read the incoming value
				if ( (float)arguments[0] == OSC_HIGH )
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							textBody.paste();
						}
					});
				}
			}
		};
		
		// Caret
		OSCListener caretListener = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				// Read the incoming value outside the runnable so it can be captured as final
				final double finalValue = (float)arguments[0];
				
				// The text is read inside the runnable so that length and caret position come from
				// the same event-thread moment.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						double value = finalValue;
						String text = textBody.getText();			
				
						value = constrain( value );
						
						// Map from input to text body
						value = map( value, OSC_LOW, OSC_HIGH, 0, text.length() );
						
						// Finally, actually position the caret
						textBody.setCaretPosition( (int)value );
					}
				});
			}
		};
		
		// Lock to words
		OSCListener semanticLockListener =
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				// Only exactly 1.0 sets the lock. Any other value clears it, so this sets the lock
				// rather than flipping it.
				float value = (float)arguments[0];
				
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run()
					{		
						// Read the incoming lock status
						if( value == OSC_HIGH )
						{
							setSemanticLock(true);
						}
						else
						{
							setSemanticLock(false);
						}
					}
				});
			}
		};	
		
		// Selection start
		OSCListener selectionStartListener = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				// Read the incoming value and lock status outside the runnable so they can be captured as final
				final double finalValue = (float)arguments[0];
				
				// The lock is read when the message arrives, not when the runnable runs, so a lock
				// change queued just before this one does not apply to it.
				final boolean semanticLock = getSemanticLock();
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{	
						double value = finalValue;
						String text = textBody.getText();			
				
						// Make sure value is in range
						value = constrain( value );
						
						// Map from input to text length
						value = map( value, OSC_LOW, OSC_HIGH, 0, text.length() );
						
						// If semantic locking is enabled
						if( semanticLock )
						{		
							// The ends of the text are word boundaries already, so no search is
							// needed.
							if( value == 0 || value == text.length() )
							{
								textBody.setSelectionStart( (int)value );
							}
							else
							{
								int offset = 0;
								boolean spaceFound = false;
								
								// While you've yet to find a space
								while( spaceFound == false && value + offset <= text.length( ) && value + offset > 0 )
								{
									// Set char at requested position
									char currentChar = text.charAt( (int)( value + offset - 1 ) );
									
									// Look to the left for a space
									if( currentChar == ' ' )
									{
										// The start lands just after the space. For "ab cd" with
										// value 4, charAt(2) is the space, so the start becomes 3.
										textBody.setSelectionStart( (int)value + offset );
										spaceFound = true;
									}
							
									offset--;
								}
							}
						}
						else
						{
							// Finally, actually set the start of the selection
							textBody.setSelectionStart( (int)value );
						}
					}
				});
			}
		};
		
		// Selection end
		OSCListener selectionEndListener = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{		
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				// Read the incoming value
				final double finalValue = (float)arguments[0];
				
				final boolean semanticLock = getSemanticLock();
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						double value = finalValue;
						String text = textBody.getText();			
				
						value = constrain( value );
						
						// Map from input to text length
						value = map( value, OSC_LOW, OSC_HIGH, 0, text.length() );
						
						// If semantic locking is enabled
						if( semanticLock )
						{		
							if( value == 0 || value == text.length() )
							{
								textBody.setSelectionEnd( (int)value );
							}
							else
							{
								int offset = 0;
								boolean spaceFound = false;
								
								// While you've yet to find a space
								while( spaceFound == false && value + offset <= text.length( ) && value + offset > 0 )
								{
									// Set char at requested position
									char currentChar = text.charAt( (int)( value + offset - 1 ) );
									
									// Look to the right for a space
									if( currentChar == ' ' )
									{
										// The end lands just after the space, so the space is
										// included. For "ab cd ef" with value 4, the space at 5
										// gives an end of 6.
										textBody.setSelectionEnd( (int)value + offset );
										spaceFound = true;
									}
							
									offset++;
								}
							}
						}
						else
						{
							// Finally, actually set the end of the selection
							textBody.setSelectionEnd( (int)value );
						}
					}
				});
			}
		};
		
		// Replace title text with selection
		OSCListener replaceTitleTextWithSelection = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				if ( (float)arguments[0] == OSC_HIGH )
				{
					SwingUtilities.invokeLater(new Runnable() 
					{
						public void run()
						{
							String selection = textBody.getSelectedText( );
							
							// getSelectedText returns null when nothing is selected. In that case
							// the title keeps its current text.
							if( selection != null )
							{
								outerFrame.setTitle( selection );
							}
						}
					});
				}
			}
		};
		
		// Replace title text with clipboard
		OSCListener replaceTitleTextWithClipboard = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				if ( (float)arguments[0] == OSC_HIGH )
				{
					SwingUtilities.invokeLater(new Runnable() 
					{
						public void run()
						{
							Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
							// Only plain-string clipboard content changes the title. Other content
							// is ignored, and read failures are only logged.
							Transferable clipData = clipboard.getContents( clipboard );
							if ( clipData != null ) 
							{
								try 
								{
									if (clipData.isDataFlavorSupported(DataFlavor.stringFlavor)) 
									{
										outerFrame.setTitle( (String) clipData.getTransferData( DataFlavor.stringFlavor) );
									}
								} 
								catch( UnsupportedFlavorException ufe ) 
								{
									System.err.println ("Flavor unsupported: " + ufe);
								}
								catch( IOException ioe ) 
								{
									System.err.println ("Data not available: " + ioe);
								}
							}
						}
					});
				}
			}
		};
		
		// Set font size
		OSCListener setFontSize = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				final double finalValue = (float)arguments[0];
				
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run()
					{
						double value = finalValue;
						
						// Make sure value is in range
						value = constrain( value );
						
						// Map from input to text size
						value = map( value, OSC_LOW, OSC_HIGH, 4, 36 );
						
						// Update the text pane style with the new font size and apply it
						Style style = textBody.getStyle("textBodyStyle");
						StyleConstants.setFontSize(style, (int)value);
						// With replace set to true, the selection gets exactly the shared style's
						// attributes. A size change therefore also reapplies the last color set
						// through the style, and the other way round.
						textBody.setCharacterAttributes( style, true);
					}
				});
			}
		};
		
		// Add a style to the textBody for keyboard-independent formatting.
		textBody.addStyle("textBodyStyle", null);
				
		// Set Selected text color red
		OSCListener textColorListenerRed = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				final double finalValue = (float)arguments[0];
				
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run()
					{
						double value = finalValue;
						
						// Make sure value is in range
						value = constrain( value );
						
						// Map from input to color channel range
						value = map( value, OSC_LOW, OSC_HIGH, 0,  255 );
						
						// Store previous values of G and B 
						Color fontColor = textBody.getSelectedTextColor(); 
						int blue = fontColor.getBlue();
						int green = fontColor.getGreen();
						
						// Set new color
						fontColor = new Color( (int)value, green, blue );
						
						// Set styleConstant to new color
						Style style = textBody.getStyle("textBodyStyle");
						StyleConstants.setForeground(style, fontColor );
						
						// Apply the style
						textBody.setCharacterAttributes( style, true);
						
						// Set selected color so we can see the changes instantaneously 
						textBody.setSelectedTextColor( fontColor );
					}
				});
			}
		};
		
		// Set Selected text color green
		OSCListener textColorListenerGreen = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				final double finalValue = (float)arguments[0];
				
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run()
					{
						double value = finalValue;
						
						// Make sure value is in range
						value = constrain( value );
						
						// Map from input to color channel range
						value = map( value, OSC_LOW, OSC_HIGH, 0,  255 );
						
						// Store previous values of R and B 
						Color fontColor = textBody.getSelectedTextColor(); 
						int blue = fontColor.getBlue();
						int red = fontColor.getRed();
						
						// Set new color
						fontColor = new Color( red, (int)value, blue );
						
						// Set styleConstant to new color
						Style style = textBody.getStyle("textBodyStyle");
						StyleConstants.setForeground(style, fontColor );
						
						// Apply the style
						textBody.setCharacterAttributes( style, true);
						
						// Set selected color so we can see the changes instantaneously 
						textBody.setSelectedTextColor( fontColor );
					}
				});
			}
		};
		
		// Set Selected text color blue
		OSCListener textColorListenerBlue = 
		new OSCListener() 
		{
			public void acceptMessage(java.util.Date time, OSCMessage message)
			{
				// Retrieve arguments
				Object[] arguments = message.getArguments();
				
				final double finalValue = (float)arguments[0];
				
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run()
					{
						double value = finalValue;
						
						// Make sure value is in range
						value = constrain( value );
						
						// Map from input to color channel range
						value = map( value, OSC_LOW, OSC_HIGH, 0,  255 );
						
						// Store previous values of R and G 
						Color fontColor = textBody.getSelectedTextColor(); 
						int green = fontColor.getGreen();
						int red = fontColor.getRed();
						
						// Set new color
						fontColor = new Color( red, green, (int)value );
						
						// Set styleConstant to new color
						Style style = textBody.getStyle("textBodyStyle");
						StyleConstants.setForeground(style, fontColor );
						
						// Apply the style
						textBody.setCharacterAttributes( style, true);
						
						// Set selected color so we can see the changes instantaneously 
						textBody.setSelectedTextColor( fontColor );
					}
				});
			}
		};	

		// Application name used as the OSC address prefix
		String applicationName = "BribeRo";
		
		// Add all the listeners to the OSC class
		incoming.addListener("/" + applicationName + "/Cut", cutListener );
		// Every address is registered before startListening, so no message arrives at a
		// handler-less address.
		incoming.addListener("/" + applicationName + "/Copy", copyListener );
		incoming.addListener("/" + applicationName + "/Paste", pasteListener );
		incoming.addListener("/" + applicationName + "/SetCaret", caretListener );
		incoming.addListener("/" + applicationName + "/ToggleSemanticLock", semanticLockListener );
		incoming.addListener("/" + applicationName + "/SetSelectionStart", selectionStartListener );
		incoming.addListener("/" + applicationName + "/SetSelectionEnd", selectionEndListener );
		incoming.addListener("/" + applicationName + "/SetFontSize", setFontSize );
		incoming.addListener("/" + applicationName + "/SetSelectedTextColorRed", textColorListenerRed );
		incoming.addListener("/" + applicationName + "/SetSelectedTextColorGreen", textColorListenerGreen );
		incoming.addListener("/" + applicationName + "/SetSelectedTextColorBlue", textColorListenerBlue );
		incoming.addListener("/" + applicationName + "/ReplaceTitleTextWithClipboard", replaceTitleTextWithClipboard );
		incoming.addListener("/" + applicationName + "/ReplaceTitleTextWithSelection", replaceTitleTextWithSelection );
		incoming.startListening();

		// Setup the outgoing OSC port and send the test message
		OSCPortOut outgoing = null;
		try 
		{
			// The test message goes only to the local host on the outgoing port, once, after
			// listening has begun.
			outgoing = new OSCPortOut( InetAddress.getLocalHost(), outgoingPort );
		} 
		catch ( UnknownHostException e ) 
		{
			e.printStackTrace();
		} 
		catch ( SocketException e ) 
		{
			e.printStackTrace();
		}
		try 
		{
			outgoing.send(testMessage);
		} 
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
}
