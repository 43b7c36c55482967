/*
 * Covers taking a test in PruebaLibre, the ResultadosPruebaLibre screen, the results tab and the
 * options screen. It also checks the rules under them: grading, the stored history per test type,
 * the grade formula, and how many questions each test type draws per chapter. Questions are
 * written straight into the database with Apoyo.pregunta. Screens are opened through abrirPrueba
 * or abrirResultados with a TIPO_PRUEBA extra, and results are checked both on screen and through
 * RendimientoDao. Answering a question takes two taps on the floating button: the first grades the
 * pick and the second moves on.
 */
package com.caldelio.examendemanejocostarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelio.examendemanejocostarica.dao.PreguntaDao;
import com.caldelio.examendemanejocostarica.dao.RendimientoDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.Pregunta;
import com.caldelio.examendemanejocostarica.examendemanejosv.PruebaLibre;
import com.caldelio.examendemanejocostarica.examendemanejosv.ResultadosPruebaLibre;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment.TIPO_PRUEBA;
import com.caldelio.examendemanejocostarica.preferences.Opciones;
import com.caldelio.examendemanejocostarica.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taking a test, its results, the results hub, the options, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class PruebaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in preparar for each test; the pruebaSinBaseDeDatos test closes it before
     * deleting the file.
     */
    private SQLiteDatabase db;

    @Before
    public void preparar() throws Exception {
        Apoyo.reiniciar();
        db = new ExamenDbHelper(app).getWritableDatabase();
    }

    @Test
    public void pruebaCalificaAvanzaGuardaYAbreResultados() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Ten chapter-10 questions with ids 1001 to 1010, one full CAP10 test. From the checks
            // below, question n reads 'Pregunta n', its option k reads 'n-k', and A is the right
            // answer.
            Apoyo.pregunta(db, 1000 + i, 10, 1);
        }
        PruebaLibre prueba = abrirPrueba(TIPO_PRUEBA.CAP10);
        View fab = prueba.findViewById(R.id.fab);

        // Grading with no pick only shows a toast and keeps the question.
        fab.performClick();
        assertEquals(app.getString(R.string.debe_seleccionar_respuesta), ShadowToast.getTextOfLatestToast());
        // All four answers reach their options.
        String id = texto(prueba, R.id.txtPregunta).substring("Pregunta ".length());
        // The id is read from the question text, so the test does not depend on which question
        // comes first.
        assertEquals("C) " + id + "-3", texto(prueba, R.id.txtOpcionC));
        assertEquals("D) " + id + "-4", texto(prueba, R.id.txtOpcionD));

        Vibrator vibrador = (Vibrator) prueba.getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < 10; i++) {
            // A for the first six answers and B for the last four gives 6 right and 4 wrong; i ==
            // 6 is the first wrong answer, checked right after grading.
            prueba.findViewById(i < 6 ? R.id.btnOpcionA : R.id.btnOpcionB).performClick();
            fab.performClick();
            if (i == 6) {
                // Wrong: the pick turns red, the right one green, and the phone vibrates.
                assertEquals(R.drawable.btn_incorrecto, fondo(prueba, R.id.btnOpcionB));
                assertEquals(R.drawable.btn_correcto, fondo(prueba, R.id.btnOpcionA));
                // 300 is the vibration length in milliseconds that a wrong answer triggers.
                assertEquals(300, shadowOf(vibrador).getMilliseconds());
            }
            fab.performClick();
        }

        // The second tap on the tenth question stores the result and opens the results screen.
        Intent resultados = Apoyo.siguienteActividad();
        assertEquals(ResultadosPruebaLibre.class.getName(), resultados.getComponent().getClassName());
        assertEquals(TIPO_PRUEBA.CAP10, resultados.getSerializableExtra("TipoExamen"));
        assertTrue(resultados.getBooleanExtra("visible", false));
        // Columns are read by position: 0 holds the correct count, 1 the incorrect count and 3 the
        // grade; 6 of 10 gives 6.0, and exactly one row is stored.
        try (Cursor c = RendimientoDao.seleccionarNotas(db, "cap10")) {
            assertTrue(c.moveToFirst());
            assertEquals(6, c.getInt(0));
            assertEquals(4, c.getInt(1));
            assertEquals(6.0, c.getDouble(3), 0);
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void resultadoQueNoSeGuardaSeReintentaSinCalificarDeNuevo() throws Exception {
        for (int i = 1; i <= 10; i++) {
            Apoyo.pregunta(db, 1000 + i, 10, 1);
        }
        // A trigger that aborts every insert into historial_cap10 makes storing the result fail
        // while the questions stay readable.
        db.execSQL("CREATE TRIGGER lleno BEFORE INSERT ON historial_cap10 BEGIN SELECT RAISE(ABORT, 'lleno'); END");
        PruebaLibre prueba = abrirPrueba(TIPO_PRUEBA.CAP10);
        View fab = prueba.findViewById(R.id.fab);
        for (int i = 0; i < 10; i++) {
            // Nine A answers then one B: 9 right and 1 wrong.
            prueba.findViewById(i < 9 ? R.id.btnOpcionA : R.id.btnOpcionB).performClick();
            fab.performClick();
            fab.performClick();
        }
        // Storing fails: the screen stays on the last question.
        Apoyo.esperarQue(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The test waits until the latest dialog is closed, then checks that the screen did not
        // finish.
        assertFalse(prueba.isFinishing());

        // The next tap stores it again, without grading the last question twice.
        db.execSQL("DROP TRIGGER lleno");
        // With the trigger gone, one more pick and tap only retries the store. The row must still
        // read 9 right and 1 wrong; grading the last question again would have stored 2 wrong.
        prueba.findViewById(R.id.btnOpcionB).performClick();
        fab.performClick();
        assertEquals(ResultadosPruebaLibre.class.getName(), Apoyo.siguienteActividad().getComponent().getClassName());
        try (Cursor c = RendimientoDao.seleccionarNotas(db, "cap10")) {
            assertTrue(c.moveToFirst());
            assertEquals(9, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void pruebaSinBaseDeDatosAvisaYCierra() throws Exception {
        // The helper's connection is closed and the file deleted before a directory takes its
        // place, so PruebaLibre cannot open the database.
        db.close();
        assertTrue(app.deleteDatabase("examendemanejocri"));
        assertTrue(app.getDatabasePath("examendemanejocri").mkdirs());
        PruebaLibre prueba = abrirPrueba(TIPO_PRUEBA.CAP10);
        // The error dialog's message and positive button are found through the platform ids
        // android.R.id.message and android.R.id.button1.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_cargar_prueba_libre),
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        dialogo.findViewById(android.R.id.button1).performClick();
        Apoyo.esperarQue(prueba::isFinishing);
    }

    @Test
    public void opcionVibrarApagadaEvitaLaVibracion() throws Exception {
        Opciones opciones = Robolectric.buildActivity(Opciones.class).setup().get();
        ListView lista = opciones.getListView();
        // The options list holds a single preference; clicking it stores vibrar as false, which
        // the read with a default of true proves.
        Apoyo.esperarQue(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("vibrar", true));

        for (int i = 1; i <= 10; i++) {
            Apoyo.pregunta(db, 2000 + i, 10, 1);
        }
        PruebaLibre prueba = abrirPrueba(TIPO_PRUEBA.CAP10);
        // B is wrong for these questions, so grading still turns it red, but the vibrator records
        // 0 ms.
        prueba.findViewById(R.id.btnOpcionB).performClick();
        prueba.findViewById(R.id.fab).performClick();
        assertEquals(R.drawable.btn_incorrecto, fondo(prueba, R.id.btnOpcionB));
        assertEquals(0, shadowOf((Vibrator) prueba.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void resultadosGraficanElHistorialYPermitenReintentar() throws Exception {
        // Two cap1 results, 5/5 (grade 5.0) and 9/1 (grade 9.0). The pie centre shows the newest
        // grade, and the column chart has one column per stored result.
        RendimientoDao.insertarResultado(db, 5, 5, "cap1");
        RendimientoDao.insertarResultado(db, 9, 1, "cap1");
        ResultadosPruebaLibre resultados = abrirResultados(TIPO_PRUEBA.CAP1);
        PieChartView pastel = resultados.findViewById(R.id.pastelGraf);
        Apoyo.esperarQue(() -> "9.0".equals(pastel.getPieChartData().getCenterText1()));
        assertEquals(2, ((ColumnChartView) resultados.findViewById(R.id.notasGrafico)).getColumnChartData().getColumns().size());
        assertEquals(app.getString(R.string.resultado_aprobado), texto(resultados, R.id.txtResultadosMensaje));

        // Retry reopens the same test type and finishes the results screen.
        resultados.findViewById(R.id.btnResultadoReiniciar).performClick();
        Intent reintento = Apoyo.siguienteActividad();
        assertEquals(PruebaLibre.class.getName(), reintento.getComponent().getClassName());
        assertEquals(TIPO_PRUEBA.CAP1, reintento.getSerializableExtra("TipoExamen"));
        assertTrue(resultados.isFinishing());
    }

    @Test
    public void resultadosSinHistorialAvisanYCierran() throws Exception {
        ResultadosPruebaLibre resultados = abrirResultados(TIPO_PRUEBA.CAP2);
        String sinPrueba = app.getString(R.string.sin_prueba);
        // The test polls until an AlertDialog exists and carries the sin_prueba message, since it
        // appears only after the empty history is loaded.
        Apoyo.esperarQue(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && sinPrueba.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoyo.esperarQue(resultados::isFinishing);
    }

    @Test
    public void resultadosEligenMensajeYConsejoPorRangoDeNota() throws Exception {
        // correct/incorrect pairs giving 6.0, 6.5, 7.0, 8.0, 8.5 and 9.0; the last stored grade rules.
        int[][] respuestas = {{6, 4}, {13, 7}, {7, 3}, {8, 2}, {17, 3}, {9, 1}};
        // Traced from the pairs: 6/4 gives 6.0, 13/7 gives 6.5, 7/3 gives 7.0, 8/2 gives 8.0, 17/3
        // gives 8.5 and 9/1 gives 9.0. Below 7 reads menor_siete, 7.0 reads menor_ocho, 8.0 reads
        // igual_ocho, 8.5 reads mayor_ocho and 9.0 reads mayor_nueve. The first three grades read
        // reprobado and the rest aprobado.
        int[] consejos = {R.string.resultado_menor_siete, R.string.resultado_menor_siete, R.string.resultado_menor_ocho,
                R.string.resultado_igual_ocho, R.string.resultado_mayor_ocho, R.string.resultado_mayor_nueve};
        for (int i = 0; i < respuestas.length; i++) {
            // Results pile up in cap4 across iterations, and each iteration opens a new screen
            // that must reflect the row just added.
            RendimientoDao.insertarResultado(db, respuestas[i][0], respuestas[i][1], "cap4");
            ResultadosPruebaLibre resultados = abrirResultados(TIPO_PRUEBA.CAP4);
            String consejo = app.getString(consejos[i]);
            Apoyo.esperarQue(() -> consejo.equals(texto(resultados, R.id.txtResultadosConsejo)));
            assertEquals(app.getString(i < 3 ? R.string.resultado_reprobado : R.string.resultado_aprobado),
                    texto(resultados, R.id.txtResultadosMensaje));
        }
    }

    @Test
    public void centroDeResultadosAbreLosDeCadaTipo() throws Exception {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        ((BottomNavigationView) lobby.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_resultados);
        // The button is polled for because the results fragment appears only after the tab change
        // is processed.
        Apoyo.esperarQue(() -> lobby.findViewById(R.id.btnResultadoCap3) != null);
        lobby.findViewById(R.id.btnResultadoCap3).performClick();
        Intent intent = Apoyo.siguienteActividad();
        assertEquals(ResultadosPruebaLibre.class.getName(), intent.getComponent().getClassName());
        assertEquals(TIPO_PRUEBA.CAP3, intent.getSerializableExtra("TipoExamen"));
    }

    @Test
    public void historialGuardaOchoYBorraLosMasAntiguos() {
        for (int correctas = 1; correctas <= 9; correctas++) {
            // Nine results with 1 to 9 correct; only eight are kept, and the first row read has 2
            // correct, so the oldest (1 correct) was dropped and rows come back oldest first.
            assertTrue(RendimientoDao.insertarResultado(db, correctas, 10 - correctas, "cap5"));
        }
        try (Cursor c = RendimientoDao.seleccionarNotas(db, "cap5")) {
            assertEquals(8, c.getCount());
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void notaSobreDiezRedondeadaADosDecimales() {
        // Grade is correct over total times ten, rounded to two decimals: 2/3 gives 6.666… and
        // rounds to 6.67; 1/16 gives 0.625 and rounds to 0.63, half up; 10/10 gives 10.0 and 0/3
        // gives 0.0.
        assertEquals(6.67, Utils.calcularNota(2, 1), 0);
        assertEquals(0.63, Utils.calcularNota(1, 15), 0);
        assertEquals(10.0, Utils.calcularNota(10, 0), 0);
        assertEquals(0.0, Utils.calcularNota(0, 3), 0);
    }

    @Test
    public void cadaTipoDePruebaTomaSuCantidadDePreguntasPorCapitulo() throws Exception {
        for (int capitulo = 1; capitulo <= 10; capitulo++) {
            for (int i = 1; i <= 45; i++) {
                // 45 questions per chapter with ids chapter*100+n, more than any quota below, so
                // every selection can be filled.
                Apoyo.pregunta(db, capitulo * 100 + i, capitulo, 1);
            }
        }
        PreguntaDao dao = new PreguntaDao();
        // The free test draws 10 per chapter (100 in total) and the real-exam simulator 4 per
        // chapter (40).
        assertPorCapitulo(dao.getPruebaLibre(db), 10);
        assertPorCapitulo(dao.getSimuladorExamenReal(db), 4);
        // limites[n-1] is the count expected from getPruebaCapituloN.
        int[] limites = {40, 40, 40, 40, 35, 40, 16, 40, 40, 10};
        for (int capitulo = 1; capitulo <= 10; capitulo++) {
            // The ten per-chapter methods are called by reflection by name; each must return
            // exactly its limit and only questions of its own chapter.
            @SuppressWarnings("unchecked")
            List<Pregunta> preguntas = (List<Pregunta>) PreguntaDao.class
                    .getMethod("getPruebaCapitulo" + capitulo, SQLiteDatabase.class).invoke(dao, db);
            int[] cuenta = contarPorCapitulo(preguntas);
            assertEquals(limites[capitulo - 1], preguntas.size());
            assertEquals(preguntas.size(), cuenta[capitulo]);
        }
    }

    private void assertPorCapitulo(List<Pregunta> preguntas, int porCapitulo) {
        // Checks a mixed test: porCapitulo*10 questions, the same share from each chapter 1 to 10;
        // slot 0 of cuenta is never used.
        int[] cuenta = contarPorCapitulo(preguntas);
        assertEquals(porCapitulo * 10, preguntas.size());
        for (int capitulo = 1; capitulo <= 10; capitulo++) {
            assertEquals(porCapitulo, cuenta[capitulo]);
        }
    }

    /** Questions per chapter, by the id that Apoyo.pregunta gave them here (chapter * 100 + n). */
    private static int[] contarPorCapitulo(List<Pregunta> preguntas) {
        // Eleven slots so chapter numbers 1 to 10 index directly.
        int[] cuenta = new int[11];
        for (Pregunta p : preguntas) {
            // 'Pregunta 305' gives 305 / 100 = 3 by integer division, i.e. chapter 3.
            cuenta[Integer.parseInt(p.getInterrogante().substring("Pregunta ".length())) / 100]++;
        }
        return cuenta;
    }

    private PruebaLibre abrirPrueba(TIPO_PRUEBA tipo) {
        // The test type travels in the TipoExamen extra, as from the home buttons, and setup runs
        // the activity to resumed.
        Intent intent = new Intent(app, PruebaLibre.class).putExtra("TipoExamen", tipo);
        return Robolectric.buildActivity(PruebaLibre.class, intent).setup().get();
    }

    private ResultadosPruebaLibre abrirResultados(TIPO_PRUEBA tipo) {
        // visible=true matches the extra PruebaLibre puts on the results intent.
        Intent intent = new Intent(app, ResultadosPruebaLibre.class).putExtra("TipoExamen", tipo).putExtra("visible", true);
        return Robolectric.buildActivity(ResultadosPruebaLibre.class, intent).setup().get();
    }

    private static String texto(android.app.Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private static int fondo(android.app.Activity actividad, int id) {
        // Returns the drawable resource id the view's background was created from, so colours are
        // compared as resources such as btn_correcto.
        return shadowOf(actividad.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
