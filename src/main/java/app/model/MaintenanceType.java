/*
 * Maintenance types with display labels; toString returns the label, and fromOrdinal maps an
 * integer back to a constant.
 */
package app.model;

import java.io.Serializable;

public enum MaintenanceType implements Serializable {
    MANT_CORRECTIVO_RED_ACCESO("Mantenimiento correctivo red de acceso"),
    MANT_CORRECTIVO_INFRAESTRUCTURA("Mantenimiento correctivo infraestructura"),
    MANT_PREVENTIVO_RED_ACCESO("Mantenimiento preventivo red acceso"),
    MANT_PREVENTIVO_INFRAESTRUCTURA("Mantenimiento preventivo infraestructura"),
    INFORME_ESTRUCTURAL("Realización de informe estructural"),
    REFUERZO_ESTRUCTURAL("Realización de refuerzo estructural"),
    VISITA_TECNICA_AMPLIACION("Visita técnica para ampliación"),
    VISITA_TECNICA_NUEVO_COMPART("Visita técnica para nuevo compartimento"),
    ADECUACION_INFRA_COMPARTIMENTO("Adecuación infraestructura para compartimento"),
    DILIGENCIA("Diligencia"),
    INFORMES_DIVERSOS("Elaboración informes diversos"),
    NINGUNO("<Todos>");

    private String label;

    MaintenanceType(String label) {
        this.label = label;
    }

    /**
     * Linear scan over values(); for ordinal 3 it returns MANT_PREVENTIVO_INFRAESTRUCTURA.
     */
    public static MaintenanceType fromOrdinal(int ordinal) {
        for (MaintenanceType t: values()) {
            if (t.ordinal() == ordinal)
                return t;
        }
        // Any ordinal outside 0 to 11 yields null, so callers must check the result before calling
        // toString.
        return null;
    }

    @Override
    public String toString() {
        return label;
    }

}
