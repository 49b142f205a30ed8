/*
 * Pairs one text fragment with a selection flag that starts false, and gives the fragment's text
 * in the current language for display.
 */
package net.midaro.cmc.gui.model;

import net.midaro.cmc.controller.Localization;
import net.midaro.cmc.domain.details.scope.TextFragment;

public class FragmentSelectionModel {

    private boolean selected;
    private TextFragment fragment;
    
    public FragmentSelectionModel(TextFragment fragment){
        this.fragment = fragment;
    }
    
    public boolean isSelected(){
        return this.selected;
    }
    
    public TextFragment getFragment(){
        return this.fragment;
    }
    
    public void setSelected(boolean selected){
        this.selected = selected;
    }
    
    @Override
    public String toString(){
        String content = fragment.getContent(Localization.getLanguage());
        
        // Text over 1000 characters becomes its first 997 plus "...", so a 1200-character fragment
        // shows as exactly 1000.
        if (content.length() > 1000){
            content = content.substring(0, 997) + "...";
        }
        
        return content;
    }
    
}
