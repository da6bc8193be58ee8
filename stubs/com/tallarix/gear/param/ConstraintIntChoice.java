/*
 * Stand-in for the host framework's integer choice constraint: a value is valid when it equals
 * one of the choices' values.
 */
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

public class ConstraintIntChoice extends ConstraintNumber {

    private final NamedChoice[] choices;

    public ConstraintIntChoice(NamedChoice[] choices) {
        this.choices = (choices == null) ? new NamedChoice[0] : choices.clone();
    }

    public NamedChoice[] getChoices() {
        return choices.clone();
    }

    @Override
    public boolean isValid(Number value) {
        if (value == null) {
            return false;
        }
        double v = value.doubleValue();
        for (NamedChoice c : choices) {
            if (c.getValue() == v) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getType() {
        return TYPE_CHOICE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("choice[");
        for (int i = 0; i < choices.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(choices[i].getValue()).append('=').append(choices[i].getName());
        }
        return sb.append(']').toString();
    }
}
