/*
 * Builds and rebuilds the app's SQLite store as an SQLiteOpenHelper. On first creation it loads
 * the question table from an encrypted asset, creates the notification table with a welcome
 * message, and creates twelve history tables that all share one shape. When the schema version
 * rises, only the question and notification tables are dropped and rebuilt through the same initDB
 * path, so the history tables and their rows carry over. Progress and failures are reported
 * through Utils.insertarLogWs rather than thrown.
 */
package com.caldelio.examendemanejocostarica.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.cipher.AesCipher;
import com.caldelio.examendemanejocostarica.dao.NotificacionDao;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.MensajeDto;
import com.caldelio.examendemanejocostarica.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExamenDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes existing installs run onUpgrade on their next open, which reloads
	 * every question from the asset; new installs go straight to onCreate.
	 */
	static private int version = 6;
	static private String name = "examendemanejocri";
	static private SQLiteDatabase.CursorFactory factory = null;
	/**
	 * Set right after super; the open helper runs onCreate or onUpgrade only later, when the
	 * database is first opened, so initDB can rely on it for resources, assets and logging.
	 */
	private Context mContext = null;

	public ExamenDbHelper(Context context) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Questions and notifications come first. The history tables below are created only here,
		// so a history table added later reaches existing installs only if onUpgrade also creates
		// it.
		initDB(db);

		// Aqui empiezan todos los usos de historial
		db.execSQL("CREATE TABLE historial_prueba_libre(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		// Same columns as historial_prueba_libre: correct and incorrect counts, a date as text, a
		// real grade and an optional time spent, repeated for the simulator and chapters 1 to 10.
		db.execSQL("CREATE TABLE historial_simulador(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL," +
				" respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap1(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap2(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap3(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap4(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap5(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap6(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap7(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap8(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap9(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");

		db.execSQL("CREATE TABLE historial_cap10(_id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, respuestas_correctas INTEGER NOT NULL, " +
				"respuestas_incorrectas	INTEGER NOT NULL, fecha TEXT NOT NULL, nota REAL NOT NULL, tiempo_invertido NUMERIC NULL)");
		// Aqui terminan todos los usos de historial.

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each drop has its own try, so a missing table is logged and the upgrade still goes on to
		// initDB, which recreates both tables.
		try{
			db.execSQL("DROP TABLE pregunta");
			Log.d("BASEDATOS", "pregunta eliminadas con exito");
		}catch(Exception e){
			Log.d("BASEDATOS", "No se encontro tabla pregunta");
		}

		//Intentar borrar tabla notificaciones
		try{
			db.execSQL("DROP TABLE notificacion");
		}catch(Exception ex){
			// This failure goes through Utils.insertarLogWs, unlike the pregunta drop, which only
			// writes to Log.d.
			Utils.insertarLogWs(new LogExamen("Error detectado: "+ex.getMessage(),"error"), mContext);
		}

		// Rebuilding here means the welcome notification is inserted again and the first_init log
		// entry is also sent on upgrades, not only on first creation.
		initDB(db);
		Utils.insertarLogWs(new LogExamen("Base de datos actualizada version: "+version,"info"), mContext);
	}

	private void initDB(SQLiteDatabase db) {

		// The key must be set before the loop below, since every asset line passes through
		// AesCipher.decrypt.
		AesCipher.setKey(mContext.getResources().getString(R.string.webpage));

		// Plain CREATE without IF NOT EXISTS; on upgrade it depends on the earlier drop having
		// removed the table.
		db.execSQL("CREATE TABLE pregunta(_id INTEGER NOT NULL PRIMARY KEY, idcategoria INTEGER NOT NULL, interrogante TEXT NOT NULL, " +
				"imagen TEXT, solucion1 TEXT NOT NULL, solucion2 TEXT NOT NULL, solucion3 TEXT NULL, solucion4 TEXT NULL," +
				"respCorrecta TEXT NOT NULL)");

		AssetManager assetManager = mContext.getAssets();

		// Cada linea del asset es una sentencia SQL cifrada
		BufferedReader br = null;
		// A read or decrypt failure ends the loop at that line. Statements already run stay
		// applied, and the error is logged, not rethrown, so creation continues with the
		// notification table.
		try {
			br = new BufferedReader(new InputStreamReader(assetManager.open("questcri")));
			String sCurrentLine = br.readLine();
			// Lines run in file order, one statement each; an asset of 300 lines yields 300
			// execSQL calls. trim strips surrounding whitespace before decryption.
			while (sCurrentLine != null) {
				db.execSQL(AesCipher.decrypt(sCurrentLine.trim()));

				sCurrentLine = br.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
			Utils.insertarLogWs(new LogExamen(e.getMessage(),"error"), mContext);
			Log.e("Error", Log.getStackTraceString(e));
		} catch (Exception e) {
			e.printStackTrace();

			Utils.insertarLogWs(new LogExamen(e.getMessage(),"error"), mContext);
			Log.e("Error", Log.getStackTraceString(e));
		} finally {
			try {
				// Closing the reader also closes the asset stream under it; a failure while
				// closing is ignored.
				if (br != null) br.close();
			} catch (IOException ex) {}
		}

		// Después de crear la tabla pregunta, se debe crear la tabla notificaciones
		crearTablaNotificaciones(db);

		//Insertando primer inicio
		Utils.insertarLogWs(new LogExamen("Base de datos creada, primer inicio","first_init"),mContext);
	}

	private void crearTablaNotificaciones(SQLiteDatabase db){
		// A failed CREATE jumps to the outer catch, so no welcome message is attempted.
		try{

			// Apart from the key, cabecera, ubicacion and activa are the only NOT NULL columns, so
			// every insert must supply them.
			String sql = "CREATE TABLE notificacion (" +
					"    idNotificacion INTEGER NOT NULL PRIMARY KEY autoincrement, " +
					"    cabecera TEXT not null," +
					"    titulo TEXT null," +
					"    cuerpo TEXT null," +
					"    botonVer TEXT null," +
					"    fecha TEXT null," +
					"    imagen TEXT null," +
					"    ubicacion INTEGER NOT NULL," +
					"    url TEXT null, " +
					"    webView TEXT null, " +
					"    tel TEXT null, " +
					"    mail TEXT null, " +
					"    activa INTEGER NOT NULL" +
					")";
			db.execSQL(sql);
			Log.d("EXAMENSV", "notificaciones creadas con exito");
			// Nested try: if the welcome message fails, the table stays created and that failure
			// is logged separately.
			try{
				MensajeDto msj = new MensajeDto();
				msj.setCabecera("Gracias por descargar la App");
				msj.setTitulo("¡Gracias por descargar la App!");
				msj.setCuerpo("<p><br />Gracias por descargar esta aplicaci&oacute;n. Esperamos que te sea de mucha utilidad.</p>\n<p><strong>Mejoras en esta versi&oacute;n:</strong></p>\n<ul>\n<li>Actualizaci&oacute;n del temario a 2022.</li>\n<li>Mejoras en la estabilidad.</li>\n<li>Mejoras en la compatibilidad con versiones m&aacute;s nuevas de Android</li>\n</ul><br/>" +
						"<p>Agradecimientos especiales por informarnos de mejoras a: Ana Pérez, Laura Gómez y Sofía Rojas. Por personas como ustedes esta aplicación es mejor cada día</p>");
				msj.setImagen("https://i.imgur.com/r4Cq3ei.png");
				msj.setBotonVer("Leer");
				msj.setColorVista("");
				msj.setSonido("");
				msj.setTicker("");
				msj.setSubText("Gracias por descargar la App");
				// Zero fills the NOT NULL ubicacion column; the empty strings leave their optional
				// fields blank.
				msj.setUbicacion((short)0);
				msj.setUrl("");
				msj.setTelefono("");
				msj.setMail("soporte@app.example");
				NotificacionDao notificacionDao = new NotificacionDao();
				// Writes through the db handed in rather than a new handle from the helper,
				// because the helper is still inside onCreate or onUpgrade.
				notificacionDao.insertarNotificacion(msj, db);
			}catch(Exception ex){
				Utils.insertarLogWs(new LogExamen("Error al crear la notificacion de bienvenida: "+ex.getMessage(),"error"), mContext);
			}
		}catch(Exception e){
			Utils.insertarLogWs(new LogExamen("Error al crear tabla notificaciones: "+e.getMessage(),"error"), mContext);
			e.getMessage();
		}
	}
}
