/*
 * Tests drive a TextEditor by sending OSC float messages from a loopback OSCPortOut to an
 * OSCHandler, then check the Swing widgets for the effect. The editor, handler and controller are
 * built once and shared across tests. Tests that use the editor therefore first reset its text and
 * selection with setText. OSC delivery is asynchronous, so most checks go through await, which
 * re-reads state on the Swing thread until it matches or five seconds pass.
 */
package bribero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextEditorTest
{
	// One editor driven over OSC as main joins them, on ports apart from the real ones
	static TextEditor editor;
	static OSCHandler handler;
	static OSCPortOut controller;

	@BeforeClass
	public static void start() throws Exception
	{
		editor = new TextEditor( );
		handler = new OSCHandler( 9794, 9795, editor.textPane, editor.frame );
		// Sends to 9794, the first port given to the handler, so every message from send reaches
		// it.
		controller = new OSCPortOut( InetAddress.getLoopbackAddress(), 9794 );
	}

	// Send one float to /BribeRo/<name>, as a controller would
	static void send( String name, float value ) throws Exception
	{
		OSCMessage message = new OSCMessage( "/BribeRo/" + name );
		message.addArgument( value );
		controller.send( message );
	}

	static void onSwing( Runnable task ) throws Exception
	{
		SwingUtilities.invokeAndWait( task );
	}

	// Poll the condition on the Swing thread, for five seconds at most
	static void await( final Callable<Boolean> condition ) throws Exception
	{
		// A one-element array is used because the lambda can only capture effectively final
		// locals, yet must hand its result back.
		final boolean[] met = new boolean[1];
		for( int i = 0; i < 100 && !met[0]; i++ )
		{
			// A condition that throws counts as not yet met, for example while the clipboard holds
			// no string flavour.
			onSwing( () -> { try { met[0] = condition.call(); } catch( Exception e ) { } } );
			// 100 rounds of 50 ms give the five-second limit.
			if( !met[0] ) Thread.sleep( 50 );
		}
		assertTrue( met[0] );
	}

	static String clipboard() throws Exception
	{
		return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor );
	}

	static void setClipboard( String text )
	{
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new StringSelection( text ), null );
	}

	static void setText( String text, int start, int end ) throws Exception
	{
		// invokeAndWait returns only after the text and selection are in place, so a message sent
		// next sees them.
		onSwing( () -> { editor.textPane.setText( text ); editor.textPane.select( start, end ); } );
	}

	@Test
	public void mainOpensWindowAndSendsTestMessage() throws Exception
	{
		final Object[][] received = new Object[1][];
		// The test expects main to send a first argument of 10 to the "testing" address on port
		// 8795.
		OSCPortIn testPort = new OSCPortIn( 8795 );
		testPort.addListener( "testing", ( time, message ) -> received[0] = message.getArguments() );
		testPort.startListening();
		// A snapshot of the frames already open tells the window main creates apart from the
		// shared editor's frame.
		List<Frame> before = Arrays.asList( Frame.getFrames() );

		TextEditor.main( new String[0] );

		await( () -> received[0] != null );
		testPort.stopListening();
		assertEquals( 10, received[0][0] );
		for( Frame frame : Frame.getFrames() )
		{
			if( !before.contains( frame ) )
			{
				JFrame window = (JFrame)frame;
				assertEquals( "Paper Cup", window.getTitle() );
				assertEquals( 800, window.getWidth() );
				assertEquals( 5, window.getJMenuBar().getMenuCount() );
				assertEquals( "Help", window.getJMenuBar().getMenu( 4 ).getText() );
				return;
			}
		}
		throw new AssertionError( "no window opened" );
	}

	@Test
	public void editMenuCutsCopiesAndPastes() throws Exception
	{
		setText( "alpha beta", 0, 5 );
		// Copies "alpha" (0..5), moves the caret to the end at 10 and pastes there.
		onSwing( () -> { editor.copy.doClick(); editor.textPane.setCaretPosition( 10 ); editor.paste.doClick(); } );
		assertEquals( "alpha betaalpha", editor.textPane.getText() );
		// Cutting "alpha " (0..6) leaves "betaalpha" and puts the cut text on the clipboard.
		onSwing( () -> { editor.textPane.select( 0, 6 ); editor.cut.doClick(); } );
		assertEquals( "betaalpha", editor.textPane.getText() );
		assertEquals( "alpha ", clipboard() );
	}

	@Test
	public void oscCutCopyPasteOnlyOnOne() throws Exception
	{
		// The empty clipboard lets the await below show that Copy wrote "alpha".
		setClipboard( "" );
		setText( "alpha beta", 0, 5 );
		// The text still reading "alpha beta" afterwards shows this 0.5 Cut did nothing.
		send( "Cut", 0.5f );
		send( "Copy", 1 );
		await( () -> "alpha".equals( clipboard() ) );
		assertEquals( "alpha beta", editor.textPane.getText() );
		send( "SetCaret", 1 );
		send( "Paste", 1 );
		await( () -> editor.textPane.getText().equals( "alpha betaalpha" ) );
		onSwing( () -> editor.textPane.select( 5, 10 ) );
		send( "Cut", 1 );
		await( () -> editor.textPane.getText().equals( "alphaalpha" ) && " beta".equals( clipboard() ) );
	}

	@Test
	public void oscCaretScalesAndClamps() throws Exception
	{
		setText( "alpha beta", 0, 0 );
		// The value scales by the text length: 0.5 × 10 gives 5, while 2 × 10 gives 20 and is
		// clamped to 10.
		send( "SetCaret", 0.5f );
		await( () -> editor.textPane.getCaretPosition() == 5 );
		send( "SetCaret", 2 );
		await( () -> editor.textPane.getCaretPosition() == 10 );
	}

	@Test
	public void oscSelectionWithAndWithoutSemanticLock() throws Exception
	{
		setText( "alpha beta gamma", 0, 0 );
		// With 16 characters, 0.25 gives 4 and 0.5 gives 8.
		send( "SetSelectionStart", 0.25f );
		send( "SetSelectionEnd", 0.5f );
		await( () -> editor.textPane.getSelectionStart() == 4 && editor.textPane.getSelectionEnd() == 8 );

		// Turned back off at the end so later tests see an unlocked shared handler.
		send( "ToggleSemanticLock", 1 );
		await( () -> handler.getSemanticLock() );
		// Start 8 moves left to just after the space, end 10 right to just past the next one
		send( "SetSelectionStart", 0.5f );
		send( "SetSelectionEnd", 0.625f );
		await( () -> "beta ".equals( editor.textPane.getSelectedText() ) );
		// The text's end is taken as it is
		send( "SetSelectionEnd", 1 );
		await( () -> editor.textPane.getSelectionEnd() == 16 );

		send( "ToggleSemanticLock", 0 );
		await( () -> !handler.getSemanticLock() );
	}

	@Test
	public void oscFontSizeAndColourOnSelection() throws Exception
	{
		setText( "alpha beta", 0, 5 );
		final Color before = editor.textPane.getSelectedTextColor();
		// The test expects 0.5 to give size 20.
		send( "SetFontSize", 0.5f );
		// Only the green channel changes, to 255. Red and blue come from the pane's selected-text
		// colour.
		send( "SetSelectedTextColorGreen", 1 );
		await( () ->
		{
			// Character 0 lies inside the 0..5 selection, so it carries the applied attributes.
			AttributeSet attributes = editor.textPane.getStyledDocument().getCharacterElement( 0 ).getAttributes();
			Color color = StyleConstants.getForeground( attributes );
			return StyleConstants.getFontSize( attributes ) == 20
				&& color.equals( new Color( before.getRed(), 255, before.getBlue() ) );
		} );
	}

	@Test
	public void oscTitleFromSelectionAndClipboard() throws Exception
	{
		setText( "alpha beta", 6, 10 );
		send( "ReplaceTitleTextWithSelection", 1 );
		await( () -> editor.frame.getTitle().equals( "beta" ) );

		// Nothing selected: the title stays
		onSwing( () -> editor.textPane.setCaretPosition( 0 ) );
		send( "ReplaceTitleTextWithSelection", 1 );
		// This acts as a marker: once the caret reaches 10, the earlier title message has been
		// handled too, assuming messages are processed in order.
		send( "SetCaret", 1 );
		await( () -> editor.textPane.getCaretPosition() == 10 );
		assertEquals( "beta", editor.frame.getTitle() );

		setClipboard( "gamma" );
		send( "ReplaceTitleTextWithClipboard", 1 );
		await( () -> editor.frame.getTitle().equals( "gamma" ) );
	}
}
