/*
 * Static helpers for floating action buttons: one adds or removes a single button in a menu, the
 * other shows or hides the menu's main button with animation.
 */
package com.gartalio.presentation.ui.view;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class FloatingActionMenuUtil {

    private static boolean isAdded(FloatingActionButton button) {
        // A button counts as added when it has a parent view, so repeated calls neither add it
        // twice nor remove a button that isn't there.
        return button.getParent() != null;
    }

    public static void setButtonVisible(
            FloatingActionMenu fam, FloatingActionButton button, boolean isVisible) {
        if (isVisible && !isAdded(button)) {
            fam.addMenuButton(button);
        } else if (!isVisible && isAdded(button)) {
            fam.removeMenuButton(button);
        }
    }

    public static void setButtonsVisible(FloatingActionMenu fam, boolean isVisible) {
        if (isVisible) {
            fam.showMenuButton(true);
        } else {
            fam.hideMenuButton(true);
        }
    }
}
