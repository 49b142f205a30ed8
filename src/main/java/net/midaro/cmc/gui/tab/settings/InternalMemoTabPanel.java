package net.midaro.cmc.gui.tab.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.gui.component.Grid;
import net.midaro.cmc.gui.texteditor.HtmlEditor;

/**
 * @brief The tab panel to edit the internal memo of the project.
 */
public class InternalMemoTabPanel extends JPanel implements TableModelListener {

	private static final long serialVersionUID = 6647095960022117760L;	  //!< See: Serializable interface.

	HtmlEditor memoPane;
	private Grid grid;													  //!< The grid on the tab, if any.
	
	/*! \fn InternalMemoTabPanel
	 *  \brief Builds the internal memo tab with an HTML editor.
	 */
	public InternalMemoTabPanel() {	
		setLayout(new BorderLayout(4, 4));
		setOpaque(false);
		
		memoPane = new HtmlEditor();
        // The editor starts from the stored memo, and changes are written back only when focus is
        // lost.
        memoPane.setText(GuiController.getProject().getProjectSettings().getInternalMemo());
        Dimension d = new Dimension(500, 300);
        memoPane.setPreferredSize(d);
        memoPane.setMinimumSize(d);
        memoPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(memoPane, BorderLayout.CENTER);

		// Store the memo whenever the editor loses focus.
		memoPane.addFocusListener(new FocusListener() {
	  	
			@Override
			public void focusGained(FocusEvent event) { }

			@Override
			public void focusLost(FocusEvent event) {		
				GuiController.getProject().getProjectSettings().setInternalMemo(memoPane.getText());
			}            
        });				
	}	

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.TableModelListener
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		// No assignment to grid appears in this class, so this call relies on grid having been set
		// elsewhere before any table event arrives.
		this.grid.repaint();
	}
	
	/*! \fn stopEditing
	 *  \brief Stops editing of fields on the tab.
	 */
	public void stopEditing() {		
		// Stop editing of the grid, so the data is fully set.
		if( grid != null ) 
		{
			grid.stopEditing();	
		}
		
		// Notify the focus listeners so the memo gets stored.
		if (memoPane.hasFocus()) {
			// The synthetic event goes to every registered focus listener, not only the one added
			// in the constructor.
			FocusEvent e = new FocusEvent(memoPane, FocusEvent.FOCUS_LOST);

            FocusListener[] listeners = memoPane.getFocusListeners();
            for (FocusListener listener : listeners) {
            	listener.focusLost(e);
            }			
		}
		
	}
	
}
