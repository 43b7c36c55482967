/*
 * Holds one lazily created instance that stores the Firebase token for the session. LogSingleton
 * reads this token for every log it posts.
 */
package com.caldelio.examendemanejocostarica.init;

public class ExamenSingleton {

    public static String TOTAL_BUENAS = "total_preguntas_acertadas";
    public static String TOTAL_MALAS = "total_preguntas_erradas";
    private String tokenFireBase;
    private static ExamenSingleton examenSingleton = null;

    private ExamenSingleton() {
        super();
    }

    public static ExamenSingleton getSingleton(){
        if (examenSingleton == null) {
            examenSingleton = new ExamenSingleton();
        }
        return examenSingleton;
    }

    public void setTokenFireBase(String tokenFireBase) {

        this.tokenFireBase = tokenFireBase;
    }

    /**
     * Returns null until setTokenFireBase is called. LogSingleton then sends "Sin token asignado"
     * in its place.
     */
    public String getTokenFireBase() {
        return tokenFireBase;
    }
}
