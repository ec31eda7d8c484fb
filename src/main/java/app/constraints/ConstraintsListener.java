/*
 * Callback that receives a work spec together with its newly evaluated constraint state.
 */
package app.constraints;

import androidx.work.impl.model.WorkSpec;

public abstract interface ConstraintsListener
{
    public abstract void onConstraintsChanged(WorkSpec workSpec, WorkConstraint state);
}
