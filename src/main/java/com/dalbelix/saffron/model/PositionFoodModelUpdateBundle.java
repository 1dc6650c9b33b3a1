/*
 * Carries the outcome of a position food update as public mutable fields: the id, the position,
 * whether it may be edited, an error flag, and whether the print-factor path triggered the update.
 */
package com.dalbelix.saffron.model;

public class PositionFoodModelUpdateBundle {
    public int customerOrPositionId;

    public PositionModel.Position position;
    public boolean editable;
    public boolean gotErrors;

    public boolean isCalledByPrintFactor;

    public PositionFoodModelUpdateBundle(int customerOrPositionId, PositionModel.Position position, boolean editable,
                                         boolean gotErrors, boolean isCalledByPrintFactor) {
        this.customerOrPositionId = customerOrPositionId;
        this.position = position;
        this.editable = editable;
        this.gotErrors = gotErrors;

        this.isCalledByPrintFactor = isCalledByPrintFactor;
    }

    /**
     * Error-only shortcut: every other field keeps its default, so position is null,
     * customerOrPositionId is 0 and both other flags are false.
     */
    public PositionFoodModelUpdateBundle(boolean gotErrors) { this.gotErrors = gotErrors; }

}
