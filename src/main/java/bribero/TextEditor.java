/*
 * Builds a Swing editor window: a menu bar whose Edit items forward cut, copy and paste to a
 * scrollable JTextPane. The main method creates the window, then passes its text pane and frame to
 * OSCHandler, which listens on port 8794 and sends a test message to port 8795 on the local host.
 * All editing, selection, font and colour changes from OSC messages act on that same pane, queued
 * onto the Swing event thread.
 */
package bribero;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Fields are package-private, so main can read textPane and frame directly after construction and
 * pass them to OSCHandler.
 */
public class TextEditor
{
	// Window size
    int resWidth = 800;
    /**
     * Together with resWidth, gives the initial frame size of 800 by 600 applied just before the
     * window is shown.
     */
    int resHeight = 600;
    
    // UI elements
    JFrame frame;
    JPanel mainPanel;
    
    // Main menu 
    JMenuBar menuBar;
    /**
     * Only editMenu receives items; the other four menus are added to the bar empty.
     */
    JMenu fileMenu, editMenu, formatMenu, windowMenu, helpMenu;

    // Edit menu
    JMenuItem cut;
    JMenuItem copy;
    JMenuItem paste;
    
    // Text component
    JTextPane textPane;
    JScrollPane scrollPane;
    
    /**
     * Builds every component before the final setVisible call, so the window never appears without
     * its text pane.
     */
    public TextEditor()
    {
    	frame = new JFrame("Paper Cup");
    	mainPanel = new JPanel(new BorderLayout());

    	/* Menus begin here */
    	
        // Exterior menu bar
        menuBar = new JMenuBar(); 
        
        // Exterior menus
        fileMenu = new JMenu( "File" ); 
        editMenu = new JMenu( "Edit" );
        formatMenu = new JMenu( "Format" );
        windowMenu = new JMenu( "Window" );
        helpMenu = new JMenu( "Help" );
        
        // Edit menu
        cut = new JMenuItem( "Cut" );
        copy = new JMenuItem( "Copy" );
        paste = new JMenuItem( "Paste" );
        editMenu.add( cut );
        editMenu.add( copy );
        editMenu.add( paste );
        // These listeners read the textPane field when clicked, not when registered, so it can be
        // assigned further down; the frame only becomes visible after that assignment.
        cut.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { textPane.cut(); } } );
        copy.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { textPane.copy(); } } );
        paste.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { textPane.paste(); } } );
        
        // These items are added with no action listener, so choosing one does nothing.
        editMenu.add( new JMenuItem( "\u2026\u2026\u2026\u2026\u2026\u2026..,-~*\u2019`\u00aflllllll`*~"));
        
        editMenu.add( new JMenuItem( "\u2026\u2026\u2026,-~*llllllllllllllllllllllllllllllllllllllllllll*-, "));
        
        editMenu.add( new JMenuItem( "\u2026\u2026,-*llllllllllllllllllllllllllllllllllllllllllllllllllllll.\\ "));
        
        editMenu.add( new JMenuItem( "\u2026\u2026\u2026\u2026..,-~*`lllllllllllllllllllllllllll\u00c2\u00af`*-\\, "));
        
        editMenu.add( new JMenuItem( "\u2026.*`lllllllllllllllllllllllllll\\,-~*~-\\,llllllllllllllllllll\\ "));
        
        editMenu.add( new JMenuItem( "\u2026..\\lllllllllllllllllllllllllll/\u2026\u2026\u2026\\;;;;llllllllllll,-`~-, "));
        
        editMenu.add( new JMenuItem( "\u2026...\\lllllllllllllllllllll,-*\u2026\u2026\u2026..`~-~-,\u2026(.(\u00c2\u00af`*,`, "));
        
        editMenu.add( new JMenuItem( "\u2026\u2026.\\llllllllllll,-~*\u2026\u2026\u2026\u2026\u2026\u2026\u2026)_-\\..*`*;..) "));
        
        editMenu.add( new JMenuItem( "\u2026\u2026..\\,-*`\u00c2\u00af,*`)\u2026\u2026\u2026\u2026,-~*`~.\u2026\u2026\u2026\u2026.../ " ));
        
        editMenu.add( new JMenuItem( "\u2026\u2026...|/.../\u2026/~,\u2026...-~*,-~*`;\u2026\u2026\u2026\u2026\u2026./.\\ "));
        
        editMenu.add( new JMenuItem( "\u2026\u2026../.../\u2026/\u2026/..,-,..*~,.`*~*\u2026\u2026\u2026\u2026\u2026.*...\\ "));
       
        editMenu.add( new JMenuItem( "\u2026\u2026.|.../\u2026/\u2026/.*`...\\...\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026)\u2026.)\u00c2\u00af`~, "));
       
        editMenu.add( new JMenuItem( "\u2026\u2026.|./\u2026/\u2026./\u2026\u2026.)\u2026\u2026,.)`*~-,\u2026\u2026\u2026.../\u2026.|..)\u2026`~-, "));
       
        editMenu.add( new JMenuItem( "\u2026\u2026/./.../\u2026,*`-,\u2026..`-,\u2026*`\u2026.,---\u2026...\\\u2026./\u2026../..|\u2026\u2026...\u00c2\u00af```*~- "));
       
        editMenu.add( new JMenuItem( "\u2026...(\u2026\u2026\u2026.)`*~-,\u2026.`*`.,-~*.,-*\u2026\u2026|\u2026/.\u2026/\u2026/\u2026\u2026\u2026\u2026\\ "));
       
        editMenu.add( new JMenuItem( "\u2026\u2026.*-,\u2026\u2026.`*-,...`~,..``.,,,-*\u2026\u2026\u2026.|.,*...,*\u2026|\u2026...\\ "));
       
        editMenu.add( new JMenuItem( "\u2026\u2026\u2026.*,\u2026\u2026\u2026`-,\u2026)-,\u2026\u2026\u2026\u2026..,-*`...,-*\u2026.(`-,\u2026 "));

        // Insert into exterior menu
        menuBar.add( fileMenu );
        // The order of the add calls sets the left-to-right order of the menus on the bar.
        menuBar.add(editMenu);
        menuBar.add(formatMenu);
        menuBar.add(windowMenu);
        menuBar.add(helpMenu);
        
        /* Menus end here */
        
        /* This is the text body */
        
        // Text pane, with scroll pane
        textPane = new JTextPane( );
        // Wrapping the pane adds scroll bars once the text outgrows the visible area.
        scrollPane = new JScrollPane(textPane);
        
        // With BorderLayout and no constraint, the scroll pane goes in the centre region and fills
        // the panel.
        mainPanel.add(scrollPane); 
        
        /* Text body ends here */
        
        // Add main panel and menu bar to frame
        frame.add( mainPanel );
        frame.setJMenuBar( menuBar );
        
        // Set closing operation, size and visibility
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize( resWidth, resHeight );
        frame.setVisible(true);
    }
    
    /**
     * The editor is built first because OSCHandler needs its text pane and frame as constructor
     * arguments.
     */
    public static void main( String[] arguments )
    {
    	// OSC ports
    	final int OSC_INCOMING_PORT = 8794;
    	// OSC senders must target the incoming port; the outgoing port only receives OSCHandler's
    	// single startup test message.
    	final int OSC_OUTGOING_PORT = 8795;
    	
    	// Instantiate main window
    	TextEditor editor = new TextEditor( );
    	
    	// Instantiate OSC class
    	new OSCHandler( OSC_INCOMING_PORT, OSC_OUTGOING_PORT, editor.textPane, editor.frame );
    }
}
