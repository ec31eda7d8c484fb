/*
 * Login outcomes, each carrying a fixed message that toString returns in place of the constant
 * name.
 */
package app.model;

import java.io.Serializable;

public enum LoginError implements Serializable {
    NO_ERROR(""),
    ERROR_TIPO_APP("Se esperaba el parámetro 'tipoApp'."),
    ERROR_PARAM_TIPO_APP("El parámetro 'tipoApp' debe tener uno de estos valores: 1 (Web), 2 (Android) o 3 (iOS)."),
    ERROR_VERSION_APP("Se esperaba el parámetro 'versionApp'."),
    ERROR_IMEI("IMEI bloqueado."),
    ERROR_INTERNO("Se ha producido un error interno al iniciar la sesión."),
    ERROR_INCORRECT_USU_PASS("Nombre de usuario o contraseña incorrectos."),
    ERROR_INCORRECT_PASS("Contraseña incorrecta."),
    ERROR_NO_AUTORIZADO("Dispositivo no autorizado."),
    ERROR_SOLICITAR_AUTORIZACION("Técnico accediendo desde dispositivo no autorizado."),
    ERROR_NO_ACTIVO("El técnico no está activo."),
    ERROR_BLOQUEO_TEMPORAL("El técnico ha sido bloqueado temporalmente."),
    ERROR_ACTUALIZACION_OBLIGATORIA("Es necesario actualizar la aplicación."),
    CAMBIO_PWD("Es necesario cambiar la contraseña"),
    ERROR_EMAIL_NECESARIO("Se esperaba el parámetro 'email'."),
    ERROR_EMAIL_NO_REGISTRADO("Email no registrado."),
    ERROR_ENVIO_CORREO_INTERNO("Error al enviar email a técnico.");

    /**
     * Assigned only in the constructor and read only by toString.
     */
    private String message;

    LoginError(String message) {
        this.message = message;
    }

    /**
     * Overrides Enum.toString, so string concatenation and logging show the message, while name()
     * still gives the constant identifier such as ERROR_IMEI.
     */
    @Override
    public String toString() {
        return message;
    }

}
