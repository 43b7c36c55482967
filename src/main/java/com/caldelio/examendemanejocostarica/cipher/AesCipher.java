package com.caldelio.examendemanejocostarica.cipher;

/**
 * Stand-in: the encrypted question bank (asset "questcri") hides the app's own data and is not
 * decoded here. setKey keeps the key; decrypt refuses every line, so ExamenDbHelper logs the
 * failure and the table pregunta starts empty.
 */
public class AesCipher {

    private static String key;

    public static void setKey(String clave) {
        key = clave;
    }

    public static String decrypt(String texto) {
        throw new UnsupportedOperationException("El banco de preguntas cifrado no se descifra en esta version");
    }
}
