/*
 * Models a constraint state as either the shared ConstraintsMet singleton or a ConstraintsNotMet
 * value carrying an integer reason. Two ConstraintsNotMet values are equal exactly when their
 * reasons match.
 */
package app.constraints;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class WorkConstraint
{
    private WorkConstraint()
    {
    }

    /**
     * Public entry that delegates to the private constructor; the marker argument is ignored, so
     * subclasses pass null.
     */
    public WorkConstraint(DefaultConstructorMarker marker)
    {
        this();
    }

    public static final class ConstraintsMet
            extends WorkConstraint
    {
        /**
         * The constructor is private and the class final, so this is the only instance and
         * identity comparison suffices.
         */
        public static final ConstraintsMet INSTANCE = new ConstraintsMet();

        private ConstraintsMet() {
            super(null);
        }
    }

    public static final class ConstraintsNotMet
            extends WorkConstraint
    {
        private final int reason;

        public ConstraintsNotMet(int reason) {
            super(null);
            this.reason = reason;
        }

        public final int getReason() {
            return this.reason;
        }

        public boolean equals(Object object)
        {
            if (this == object) {
                return true;
            }
            if (!(object instanceof ConstraintsNotMet)) {
                return false;
            }
            ConstraintsNotMet that = (ConstraintsNotMet) object;
            return this.reason == that.reason;
        }

        public int hashCode()
        {
            return Integer.hashCode(this.reason);
        }

        public String toString()
        {
            return "ConstraintsNotMet(reason=" + this.reason + ")";
        }
    }
}
