package app.constraints;

import g1.v_2;

public abstract interface ConstraintsListener
{
    /**
     * Receives the new constraint state, met or not met with a reason, for the given workSpec.
     */
    public abstract void onConstraintsChanged(v_2 workSpec, WorkConstraint WorkConstraint);
}
