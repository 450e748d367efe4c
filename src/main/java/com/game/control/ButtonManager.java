package com.game.control;

import com.b.geometry.Vec2;
import com.game.TouchEvent;

import java.util.ArrayList;

/**
 * This class manages a list of interactive and clickable sprites and images.
 *
 */
public class ButtonManager {
    
    /** Singleton instance of this class */
    private static ButtonManager instance = null;

    /** All buttons being managed by this particular class */
    private ArrayList buttons = null;

    /** Index of the currently held button */
    private int heldIndex = -1;

    /** Index of the last clicked button */
    private int clickedIndex = -1;

    /** Constructor */
    private ButtonManager() {
        // -1 means no button.
        heldIndex = clickedIndex = -1;
        buttons = new ArrayList();
    }

    /** Call to retrieve the instance of this singleton */
    public static ButtonManager getInstance() {
        if(instance == null) {
            instance = new ButtonManager();
        }

        return instance;
    }

    /**
     * Used to add a new button to this manager.
     * 
     * @param upResource resource identifier for the up image
     * @param downResource resource identifier for the pressed image
     * @param toggledResource resource identifier for the toggled image, 0 for none
     * @param position position where the button will be located
     * @param z layer in which the button is located
     * @param scale scale of the button images
     * @param toggleMode defines if the button is a toggle
     * @param hitD multiplier for the hit detection
     * @return index of the new button
     */
    public int addButton(int upResource, int downResource, int toggledResource, Vec2 position, Integer z, Vec2 scale, boolean toggleMode, double hitD) {
        ToggleButton button = new ToggleButton(upResource, downResource, toggledResource, position, z, scale, toggleMode, hitD);
        buttons.add(button);
        // The returned index is the button's handle. It stays valid until clear(), since buttons
        // are only appended.
        return buttons.size()-1;
    }

    /** 
     * disableButton (index) disables the button with the given index
     * 
     * @param index the index of the button to be disabled
     */
    public void disableButton(int index) {
        ((ToggleButton) buttons.get(index)).setEnabled(false);
    }

    /**
     * setButtonToggled - sets whether or not the button should be in toggled state
     * @param index the index of the button to be controlled
     * @param toggleMode whether or not the button should remain toggled
     */
    public void setButtonToggled(int index, boolean toggleMode) {
        ((ToggleButton) buttons.get(index)).setToggleMode(toggleMode);
    }

    /** Call to check the buttons for events */
    public void onTouch(TouchEvent event) {
        // Reset on every touch, so each index reflects this event only and stays -1 if no button
        // reports.
        heldIndex = -1;
        clickedIndex = -1;

        // Every button sees every event. When several report held or clicked, the highest index
        // wins.
        for(int i=0; i<buttons.size(); i++) {
            ((ToggleButton) buttons.get(i)).onTouch(event);

            boolean held = ((ToggleButton) buttons.get(i)).isHeld();
            boolean clicked = ((ToggleButton) buttons.get(i)).isClicked();

            if(held) {
                heldIndex = i;
            }
            if(clicked) {
                clickedIndex = i;
            }
        }
    }

    /** Returns the index of the held button.  -1 if there is none */
    public int getHeldIndex() {
        return heldIndex;
    }

    /** 
     * enableButton (index) enables the button with the given index
     * 
     * @param id the index of the button to be enabled
     */
    public void enableButton(int id) {
        ((ToggleButton) buttons.get(id)).setEnabled(true);
    }

    /** Returns the index of the clicked button.  -1 if there is none */
    public int getClickedIndex() {
        return clickedIndex;
    }

    /** Forgets the last clicked button */
    public void resetClickedIndex() {
        // Lets a caller consume a click so it is not handled twice.
        clickedIndex = -1;
    }

    /** 
     * Only possible to prevent accidental clones.
     *
     * @exception CloneNotSupportedException The dreaded exception!
     * @return The Nothing. You are out of luck!
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Sprites are removed from the SpriteManager before the list is emptied. Indices from
     * addButton become invalid, and the next button added gets index 0.
     */
    public void clear() {
        for(int i=0; i<buttons.size(); i++) {
            ToggleButton button = (ToggleButton) buttons.get(i);
            button.dispose();
        }
        buttons.clear();
    }
}
