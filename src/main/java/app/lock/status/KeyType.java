/*
 * Lists the two kinds of key, IRONKEY and CANDADO, with no attached data.
 */
package app.lock.status;

public enum KeyType {

    IRONKEY,
    CANDADO
}
