/*
 * Shows the record of past results for one exam type, with a pie of the latest attempt, a column
 * chart of grades and a line chart of answer counts. onCreate reads the type and a visibility flag
 * from the launching Intent, sets the title, wires the buttons and starts an AsyncTask. That task
 * reads every stored grade row for the type and fills the shared lists and fields: values,
 * axisFechas, columns, lineas, notaFinal and totalPreguntas. Only when it returns true does
 * onPostExecute call the three graficar methods, which turn those lists into chart data. With no
 * rows, the charts are hidden and a dialog closes the screen.
 */
package com.caldelio.examendemanejocostarica.examendemanejosv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dao.RendimientoDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class ResultadosPruebaLibre extends AppCompatActivity {

    SQLiteDatabase db;
    ExamenDbHelper dbHelper;
    ProgressDialog progress;
    LineChartView lineaGraf;
    PieChartView pastelGraf;
    ColumnChartView barrasGraf;
    /**
     * Pie slices. When rows exist, they get exactly two entries taken from the last row read:
     * correct answers first, then incorrect.
     */
    List <SliceValue> values = new ArrayList<>();
    /**
     * X-axis labels shared by the column and line charts, one per row. The value is the row's
     * position (0, 1, 2 …) and the label is the date text from the cursor.
     */
    List <AxisValue>  axisFechas= new ArrayList<>();
    /**
     * One column per row, each holding a single subcolumn with that row's grade.
     */
    List<Column> columns = new ArrayList<>();
    /**
     * Holds the two series built in the background task: correct counts first, then incorrect
     * counts.
     */
    List<Line> lineas = new ArrayList<>();
    /**
     * Grade of the last row the cursor returned. It is set to 0 in init and overwritten on every
     * row, so the pie shows whichever attempt the query orders last.
     */
    Double notaFinal;
    /**
     * Correct plus incorrect answers of the last row. resetViewport uses it as the top of the line
     * chart's y range.
     */
    private float totalPreguntas;
    PieChartData data;
    ColumnChartData dataBarra;
    LineChartData dataLinea;
    /**
     * Read from the "visible" extra, defaulting to false. False hides the summary section and both
     * buttons, leaving only the charts.
     */
    boolean visible;
    TextView txtMensaje;
    TextView txtConsejo;
    LinearLayout layoutVisible;
    /**
     * Read from the "TipoExamen" extra. It selects the title, the key passed to RendimientoDao and
     * the type sent back to PruebaLibre on restart.
     */
    HomeFragment.TIPO_PRUEBA tipoExamen = null;
    /**
     * Threshold for column colour. A grade of exactly 8.0 is green and 7.9 is red. graficarNota
     * uses its own literal limits rather than this constant.
     */
    private static final double NOTA_MINIMA = 8d;
    CardView btnIrAMenu;
    CardView btnReiniciar;
    ScrollView scrollView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimario));
        }

        //Recibimos los parametros
        Intent intent = getIntent();
        this.visible = intent.getBooleanExtra("visible", false);
        // This extra must be present: the switch statements below run on this value, and switching
        // on a null enum reference throws NullPointerException.
        tipoExamen = (HomeFragment.TIPO_PRUEBA) intent.getSerializableExtra("TipoExamen");

        // Any enum constant without its own case falls to default and shows the app name.
        switch (tipoExamen){
            case LIBRE:
                this.setTitle(getResources().getString(R.string.prueba_libre));
                break;
            case SIMULADOR:
                this.setTitle(getResources().getString(R.string.prueba_simulador));
                break;
            case CAP1:
                this.setTitle(getResources().getString(R.string.prueba_cap1));
                break;
            case CAP2:
                this.setTitle(getResources().getString(R.string.prueba_cap2));
                break;
            case CAP3:
                this.setTitle(getResources().getString(R.string.prueba_cap3));
                break;
            case CAP4:
                this.setTitle(getResources().getString(R.string.prueba_cap4));
                break;
            case CAP5:
                this.setTitle(getResources().getString(R.string.prueba_cap5));
                break;
            case CAP6:
                this.setTitle(getResources().getString(R.string.prueba_cap6));
                break;
            case CAP7:
                this.setTitle(getResources().getString(R.string.prueba_cap7));
                break;
            case CAP8:
                this.setTitle(getResources().getString(R.string.prueba_cap8));
                break;
            case CAP9:
                this.setTitle(getResources().getString(R.string.prueba_cap9));
                break;
            case CAP10:
                this.setTitle(getResources().getString(R.string.prueba_cap10));
                break;
            default:
                this.setTitle(R.string.app_name);
                break;
        }

        // The layout must be set before init, because init's findViewById calls look up views in
        // it.
        this.setContentView(R.layout.activity_resultados);
        init();
        // In hidden mode only the charts stay on screen. The buttons are hidden but still get
        // listeners below.
        if(!this.visible){
            //cuando se muestra en modo invisible
            //Ocultamos los botones que ya no son necesarios
            this.layoutVisible.setVisibility(View.GONE);
            btnReiniciar.setVisibility(View.GONE);
            btnIrAMenu.setVisibility(View.GONE);

        }
        eventosBotones();
        // The database read runs off the main thread. The charts are drawn only after it finishes.
        procesoEnSegundoPlano();
    }

    private void init(){
        pastelGraf = findViewById(R.id.pastelGraf);
        barrasGraf = findViewById(R.id.notasGrafico);
        layoutVisible = findViewById(R.id.seccionVisible);
        txtMensaje = findViewById(R.id.txtResultadosMensaje);
        txtConsejo = findViewById(R.id.txtResultadosConsejo);
        btnIrAMenu = findViewById(R.id.btnResultadoIrAlMenu);
        btnReiniciar = findViewById(R.id.btnResultadoReiniciar);
        lineaGraf = findViewById(R.id.resultadoGrafico);
        // Starts at 0 so graficarNota has a number even before any row is read, although it is
        // only called after at least one row.
        notaFinal = 0d;
        scrollView = findViewById(R.id.scrollResultados);
    }

    /**
     * Restart relaunches PruebaLibre with the same exam type. Menu just closes this screen and
     * returns to whatever started it.
     */
    private void eventosBotones(){
        this.btnReiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResultadosPruebaLibre.this, PruebaLibre.class);
                // Each case passes the same constant it matched. A constant with no case here
                // starts PruebaLibre without the extra.
                switch (tipoExamen){
                    case LIBRE:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.LIBRE);
                        break;
                    case SIMULADOR:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.SIMULADOR);
                        break;
                    case CAP1:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP1);
                        break;
                    case CAP2:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP2);
                        break;
                    case CAP3:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP3);
                        break;
                    case CAP4:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP4);
                        break;
                    case CAP5:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP5);
                        break;
                    case CAP6:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP6);
                        break;
                    case CAP7:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP7);
                        break;
                    case CAP8:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP8);
                        break;
                    case CAP9:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP9);
                        break;
                    case CAP10:
                        intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP10);
                        break;
                }
                //Abrimos pagina del examen
                startActivity(intent);
                // Finishing removes this results screen, so Back from the new exam does not return
                // to stale results.
                finish();

            }
        });

        this.btnIrAMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }

    /**
     * Builds every chart model in doInBackground and draws the charts in onPostExecute, where UI
     * calls are allowed.
     */
    private void procesoEnSegundoPlano(){
        //Buscamos ahora todas las pruebas anteriores de este tipo
        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected void onPreExecute() {

                // The dialog cannot be cancelled, which blocks the screen until onPostExecute
                // dismisses it on every outcome.
                progress = new ProgressDialog(ResultadosPruebaLibre.this);
                progress.setTitle("Espere un momento");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage("Graficando resultados...");
                progress.setCancelable(false);
                progress.setMax(100);
                progress.show();
            }

            @Override
            protected Boolean doInBackground(Void... parametros) {
                List<PointValue> puntosVerdes;
                List<PointValue> puntosRojos;
                // The db field is assigned inside try so that finally can close it on every exit
                // path.
                dbHelper = new ExamenDbHelper(ResultadosPruebaLibre.this);
                Cursor c = null;
                try {
                    db = dbHelper.getReadableDatabase();

                    // Maps each exam type to the text key that RendimientoDao.seleccionarNotas
                    // filters by.
                    switch (tipoExamen){
                        case LIBRE:
                            c = RendimientoDao.seleccionarNotas(db, "prueba_libre");
                            break;
                        case SIMULADOR:
                            c = RendimientoDao.seleccionarNotas(db, "simulador");
                            break;
                        case CAP1:
                            c = RendimientoDao.seleccionarNotas(db, "cap1");
                            break;
                        case CAP2:
                            c = RendimientoDao.seleccionarNotas(db, "cap2");
                            break;
                        case CAP3:
                            c = RendimientoDao.seleccionarNotas(db, "cap3");
                            break;
                        case CAP4:
                            c = RendimientoDao.seleccionarNotas(db, "cap4");
                            break;
                        case CAP5:
                            c = RendimientoDao.seleccionarNotas(db, "cap5");
                            break;
                        case CAP6:
                            c = RendimientoDao.seleccionarNotas(db, "cap6");
                            break;
                        case CAP7:
                            c = RendimientoDao.seleccionarNotas(db, "cap7");
                            break;
                        case CAP8:
                            c = RendimientoDao.seleccionarNotas(db, "cap8");
                            break;
                        case CAP9:
                            c = RendimientoDao.seleccionarNotas(db, "cap9");
                            break;
                        case CAP10:
                            c = RendimientoDao.seleccionarNotas(db, "cap10");
                            break;
                    }

                    // An empty cursor makes moveToFirst return false. The method then returns
                    // false and onPostExecute shows the no-test dialog.
                    if(c.moveToFirst()){
                        //Datos de las preguntas
                        puntosVerdes = new ArrayList<>();
                        puntosRojos = new ArrayList<>();
                        // A running index shared by each row's column, axis label and two line
                        // points, so all three charts line up on the same x position.
                        int dato = 0;
                        float puntosAcumulados = 0;
                        float puntosIncorrectos = 0;

                        //Columnas: 0 correctas, 1 incorrectas, 2 fecha, 3 nota

                        //Datos de resultados y fecha
                        do{
                            int color ;
                            // Columns of 8.0 and above are green; lower grades are red.
                            if (c.getDouble(3)>= NOTA_MINIMA) {
                                color = getResources().getColor(R.color.verde);
                            }else {
                                color = getResources().getColor(R.color.rojo);
                            }

                            // The bar label is the grade as Java prints a double, for example 8.5
                            // gives "8.5" and 8 gives "8.0".
                            char[] label = String.valueOf(c.getDouble(3)).toCharArray();
                            List<SubcolumnValue> lista= new ArrayList<>();
                            lista.add(new SubcolumnValue((float) c.getDouble(3),color).setLabel(label));

                            Column columna = new Column(lista);
                            columna.setHasLabels(true);
                            columns.add(columna);
                            // For a third row dated by its column 2 text, this adds AxisValue(2,
                            // that text), matching the column at position 2 and points at x = 2.
                            axisFechas.add(new AxisValue(dato, c.getString(2).toCharArray()));
                            notaFinal= c.getDouble(3);
                            //Pintar lineas
                            puntosVerdes.add(new PointValue(dato, (float) c.getDouble(0)));
                            // Each row adds one point to each line, so both lines always have the
                            // same number of points as there are columns.
                            puntosRojos.add(new PointValue(dato, (float) c.getDouble(1)));
                            dato++;
                            //Se conservan los valores de la ultima prueba
                            puntosAcumulados =(float)  c.getDouble(0);
                            puntosIncorrectos = (float) c.getDouble(1);

                        } while (c.moveToNext());

                        // Correct answers are drawn in green and incorrect ones in red. Both are
                        // filled, show point labels and use circle markers. The correct line is
                        // set explicitly to straight, non-cubic segments.
                        Line lineaCorrectas = new Line(puntosVerdes);
                        lineaCorrectas.setColor(getResources().getColor(R.color.verde));
                        lineaCorrectas.setShape(ValueShape.CIRCLE);
                        lineaCorrectas.setCubic(false);
                        lineaCorrectas.setFilled(true);
                        lineaCorrectas.setHasLabels(true);
                        lineaCorrectas.setHasLines(true);
                        lineaCorrectas.setHasPoints(true);

                        Line lineaIncorrectas = new Line(puntosRojos);
                        lineaIncorrectas.setColor(getResources().getColor(R.color.rojo));
                        lineaIncorrectas.setShape(ValueShape.CIRCLE);
                        lineaIncorrectas.setHasLines(true);
                        lineaIncorrectas.setHasLabels(true);//es para ponr que se muestre un numero personalizado arriba
                        lineaIncorrectas.setFilled(true);
                        lineaIncorrectas.setHasPoints(true);

                        lineas.add(lineaCorrectas);
                        lineas.add(lineaIncorrectas);

                        //Grafico aciertos tipo circulo
                        SliceValue valorCorrectas = new SliceValue(puntosAcumulados, getResources().getColor(R.color.verde));
                        // For a last row with 35 correct and 5 incorrect, the slices are 35 and 5,
                        // and totalPreguntas becomes 40.
                        SliceValue valorIncorrectas = new SliceValue(puntosIncorrectos, getResources().getColor(R.color.rojo));

                        totalPreguntas = puntosAcumulados + puntosIncorrectos;

                        valorCorrectas.setSliceSpacing(0);
                        valorIncorrectas.setSliceSpacing(0);

                        values.add(valorCorrectas);
                        values.add(valorIncorrectas);

                        // True makes onPostExecute draw all three charts from the lists filled
                        // above.
                        return true;
                    }else{
                        return  false;
                    }
                } catch (SQLiteException e) {

                }finally {
                    // Runs after both returns inside try, so the cursor and database are closed
                    // whether rows were found or not.
                    if (c != null) c.close();
                    if (db != null) {
                        db.close();
                    }
                }

                // Reached only after an SQLiteException is caught. It gives the same result as an
                // empty cursor, so the no-test dialog appears.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean datoProcesado) {
                // The spinner is dismissed before either branch, so it never stays over the dialog
                // or the charts.
                progress.dismiss();
                if (datoProcesado){
                    //metodo para crear el grafico
                    graficarNota();
                    // Each graficar method builds its own chart data object from the shared lists;
                    // none of them changes those lists.
                    graficarPromedioDeNotas();
                    graficarPromedioDeResultados();
                }else{
                    // The results area is hidden and the dialog cannot be cancelled, so pressing
                    // accept, which closes the screen, is the only way forward.
                    scrollView.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResultadosPruebaLibre.this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.sin_prueba))
                            .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }

            }
        }.execute();
    }

    /**
     * Fills the pie from values and puts notaFinal in the centre. The grade picks the centre
     * colour and the two message texts. Above 6: [6,7) red, [7,8) red, exactly 8 green, (8,9)
     * green, [9,10] green, each with its own advice text. Exactly 6.0 is not above 6, so it takes
     * the else branch. A grade above 10 matches no inner branch, so the centre keeps its default
     * colour and size and the texts are left unset.
     */
    private void graficarNota(){
        //Una vez que la nota es calculada se la despliega con un texto adicional que dice si reprobaste o aprobaste
        data = new PieChartData(values);
        // Slice labels are drawn inside the slices for every slice, not only when one is selected.
        data.setHasLabels(true);
        data.setHasLabelsOnlyForSelected(false);
        data.setHasLabelsOutside(false);
        data.setHasCenterCircle(true);
        // The centre text is the Double as printed by Java, for example "8.0" or "7.5".
        data.setCenterText1(String.valueOf(notaFinal));

        //Si la nota es mayor a 6 se elige color y mensaje segun el rango
        if(notaFinal.compareTo(6d)>0){

            // Example: 6.5 lands here and shows the same advice as grades of 6 or less. 7.2 falls
            // to the next branch.
            if (notaFinal.compareTo(6d)>=0 && notaFinal.compareTo(7d)<0){
                //Rojo
                data.setCenterText1Color(getResources().getColor(R.color.rojo));
                data.setCenterText1FontSize(60);
                txtMensaje.setText(R.string.resultado_reprobado);
                txtConsejo.setText(R.string.resultado_menor_siete);

            }//Si nota es mayor o igual a 7 y menor a 8 usamos rojo
            else if(notaFinal.compareTo(7d)>=0 && notaFinal.compareTo(8d)<0){
                data.setCenterText1Color(getResources().getColor(R.color.rojo));
                data.setCenterText1FontSize(60);
                txtMensaje.setText(R.string.resultado_reprobado);
                txtConsejo.setText(R.string.resultado_menor_ocho);

            }//Si nota es igual a 8
            else if(notaFinal.compareTo(8d)==0){
                data.setCenterText1Color(getResources().getColor(R.color.verde));
                data.setCenterText1FontSize(60);
                txtMensaje.setText(R.string.resultado_aprobado);
                txtConsejo.setText(R.string.resultado_igual_ocho);
            }//Si nota es mayor a 8 y menor a 9 usamos verde
            else  if(notaFinal.compareTo(8d)>0 && notaFinal.compareTo(9d)<0){
                data.setCenterText1Color(getResources().getColor(R.color.verde));
                data.setCenterText1FontSize(60);
                txtMensaje.setText(R.string.resultado_aprobado);
                txtConsejo.setText(R.string.resultado_mayor_ocho);
            }//Si nota es mayor o igual a 9 y menor o igual a 10 usamos verde
            else  if(notaFinal.compareTo(9d)>=0 && notaFinal.compareTo(10d)<=0){
                data.setCenterText1Color(getResources().getColor(R.color.verde));
                data.setCenterText1FontSize(60);
                txtMensaje.setText(R.string.resultado_aprobado);
                txtConsejo.setText(R.string.resultado_mayor_nueve);
            }
        }else{
            //Nota menor o igual a 6: texto rojo un poco mas pequeno
            data.setCenterText1(String.valueOf(notaFinal));
            // Font size 58 here, against 60 in every branch above.
            data.setCenterText1Color(getResources().getColor(R.color.rojo));
            data.setCenterText1FontSize(58);
            txtMensaje.setText(R.string.resultado_reprobado);
            txtConsejo.setText(R.string.resultado_menor_siete);
        }
        //Añadimos los datos
        pastelGraf.setPieChartData(data);
    }

    /**
     * Copies the current maximum viewport, then sets y from 0 to the question total and x right
     * edge to the number of attempts. With 3 attempts, the points sit at x = 0, 1 and 2, and the
     * right edge is 3. The left edge keeps the copied value.
     */
    private void resetViewport() {
        // This runs before setLineChartData, so the copied viewport is the chart's maximum
        // viewport at that moment, before this data is attached.
        final Viewport v = new Viewport(lineaGraf.getMaximumViewport());
        v.bottom = 0;
        v.top = totalPreguntas;
        // Using size rather than size minus one leaves one unit of space after the last point.
        v.right = axisFechas.size();
        lineaGraf.setMaximumViewport(v);
        lineaGraf.setCurrentViewport(v);
    }

    /**
     * Draws correct and incorrect counts per attempt against the shared date labels.
     */
    public void graficarPromedioDeResultados(){

        // Disable viewport recalculations
        lineaGraf.setViewportCalculationEnabled(false);
        // Automatic viewport calculation is disabled on the line above. Without that, setting the
        // data would recompute the bounds and replace the fixed range from resetViewport.
        resetViewport();

        dataLinea = new LineChartData(lineas);

        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setName("Respuesta");

        Axis axisX = new Axis();
        axisX.setValues(axisFechas);
        axisX.setName("Fecha");

        dataLinea.setAxisXBottom(axisX);
        dataLinea.setAxisYLeft(axisY);
        // The base value sets the level that filled areas are drawn down to. Negative infinity
        // keeps that level from being a fixed number inside the y range.
        dataLinea.setBaseValue(Float.NEGATIVE_INFINITY);

        lineaGraf.setZoomEnabled(false);
        lineaGraf.setLineChartData(dataLinea);
    }

    /**
     * Draws one bar per attempt, coloured in the background task, over the same date labels as the
     * line chart.
     */
    public void graficarPromedioDeNotas(){

        //Construir datos
        dataBarra = new ColumnChartData(columns);

        //Cramos ejes con las etiquetas en tiempo actual
        Axis axisY = new Axis().setHasLines(true);
        // The x labels come from the same axisFechas list used by the line chart, so a date sits
        // under the same index in both charts.
        Axis axisX = new Axis().setValues(axisFechas);
        axisX.setName("Fecha");
        axisY.setName("Nota");

        dataBarra.setAxisXBottom(axisX);
        dataBarra.setAxisYLeft(axisY);

        //Configuracion de la vista
        barrasGraf.setZoomEnabled(false);
        barrasGraf.setColumnChartData(dataBarra);
        // Animates the bars after the data is set.
        barrasGraf.startDataAnimation();


    }


}
