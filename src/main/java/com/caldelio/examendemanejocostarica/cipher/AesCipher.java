package com.caldelio.examendemanejocostarica.cipher;

/**
 * Stand-in: the encrypted question bank (asset "questcri") hides the app's own data and is not
 * decoded here. setKey takes the key and uses it for nothing; decrypt refuses every line, so
 * ExamenDbHelper logs the failure and the table pregunta starts empty.
 */
public class AesCipher {

    public static void setKey(String clave) {
    }

    public static String decrypt(String texto) {
        throw new UnsupportedOperationException("El banco de preguntas cifrado no se descifra en esta version");
    }
}
