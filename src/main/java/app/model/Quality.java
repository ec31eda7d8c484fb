package app.model;

import java.io.Serializable;

/**
 * Java serializes enum constants by name, so renaming one breaks deserialization.
 */
public enum Quality implements Serializable {
    BIEN, REGULAR, MAL, TODOS
}
