package com.dalbelix.saffron.interfaces;

/**
 * An interface to get the notification from the EditText when back button pressed in it
 */

public interface EditTextBackPressedListener
{
        /**
         * Called with no arguments, so a listener learns only that back was pressed, not which
         * field or what text it held.
         */
        public void editTextBackButtonPressed();
}
