package com.eldarex.smartseller.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import com.eldarex.smartseller.smartobjects.CompanyObject;
import com.eldarex.smartseller.smartobjects.PrintDefinitionsObject;
import com.eldarex.smartseller.utilities.ImageDownloader;
import com.eldarex.smartseller.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * SQLite helper for the app's local tables: image cache, company, print definitions, warehouses,
 * payment types, currencies, sellers, NCF types and clients. Every method works through the
 * database field, so it must be open before any of them is called.
 */
public class DataBaseManager extends SQLiteOpenHelper{

	/**
	 * The single connection shared by all methods. No method opens or closes it.
	 */
	private SQLiteDatabase database;

	/**
	 * Se inserta una nueva imagen en caché.
	 * @param url URL de la imagen, o path del archivo local, por el cual se reconocerá el identificador
	 * @param image Imagen en array de bytes
	 * @param amountDayExpiration Cantidad de días (7,30,60,etc) de expiración para esta imagen.
	 */
	public void insertImage(String url, byte[] image, int amountDayExpiration)
	{
		//Obtenemos la fecha de hoy
		Calendar today = Calendar.getInstance();
		// Dates are stored as text in this pattern. It sorts the same way as time does, so
		// clearExpiredImage can compare them as plain values.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastseen = sf.format(today.getTime());

		//Obtenemos la fecha de expiración para guardar la imagen
		today.add(Calendar.DATE, amountDayExpiration);
		// Calendar.add rolls over months and years. With 30 days, an image stored at 10:00 on the
		// 15th expires 30 days later at 10:00, in the next month.
		String expiration = sf.format(today.getTime());

		//Insertamos la imagen en el caché
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO image (url, lastseen, expiration, image) VALUES(?,?,?,?)");
		sqlStatement.clearBindings();
		// bindString rejects null, so url must not be null.
		sqlStatement.bindString(1, url);
		sqlStatement.bindString(2, lastseen);
		sqlStatement.bindString(3, expiration);
		// bindBlob also rejects null, so a byte array is always needed.
		sqlStatement.bindBlob(4, image);

		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de obtener una imagen en caché, si existe.
	 * @param imageDescriptor Descriptor de la imagen.
	 * @return Bitmap de la imagen extraída de la BD, o null.
	 */
	public Bitmap getCachedImage(ImageDownloader.ImageDescriptor imageDescriptor)
	{
		// Stays null when the url is not cached, so callers must check for null.
		Bitmap bitmapResult = null;

		//Buscamos en caché
		Cursor cursor = this.database.query("image", new String[] {"image"}, "url = ?", new String[] {imageDescriptor.url}, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
		}
		else
		{
			cursor.moveToFirst();
			// Only the first row is read if the same url was stored more than once.
			bitmapResult = Utility.decodeByteArrayWithHandleExceptions(cursor.getBlob(0), imageDescriptor);
			cursor.close();

			//Actualizamos los días de expiración
			this.updateCachedImage(imageDescriptor.url, imageDescriptor.amountDayExpiration);
		}

		return bitmapResult;
	}

	/**
	 * Se encarga de actualizar una imagen en caché.
	 * @param url URL de la imagen a actualizar.
	 * @param amountDayExpiration Cantidad de días de expiración para esta imagen.
	 */
	public void updateCachedImage(String url, int amountDayExpiration)
	{
		//Obtenemos la fecha de hoy
		Calendar today = Calendar.getInstance();
		// Must match the pattern in insertImage, or the string comparison in clearExpiredImage
		// stops following time order.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastseen = sf.format(today.getTime());

		//Obtenemos la fecha de expiración para guardar la imagen
		today.add(Calendar.DATE, amountDayExpiration);
		String expiration = sf.format(today.getTime());

		//Actualizamos la imagen en el caché con los nuevos días
		this.database.execSQL("UPDATE image SET lastseen = ?, expiration = ? WHERE url = ?", new Object[] { lastseen, expiration, url });
	}

	/**
	 * Se encarga de limpiar de la caché las imágenes expiradas.
	 */
	public void clearExpiredImage()
	{
		//Obtenemos la fecha de hoy
		Calendar today = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastseen = sf.format(today.getTime());

		// Removes rows whose expiration is earlier than now. Both sides use the same text layout,
		// so the comparison follows time order.
		this.database.execSQL("DELETE FROM image WHERE expiration < Datetime('" + lastseen + "')");
	}

	/**
	 * Se encarga de limpiar una imagen específica de la caché.
	 * @param url URL de la imagen a limpiar.
	 */
	public void clearImage(String url)
	{
		this.database.execSQL("DELETE FROM image WHERE url = ?", new Object[] { url });
	}

	/**
	 * Se encarga de limpiar todas las imagenes guardadas a través de la clase Cache.
	 */
	public void clearAllImages()
	{
		// Empties the whole image cache, including entries that have not expired.
		this.database.execSQL("DELETE FROM image");
	}

	/**
	 * Devuelve un objeto  CompanyObject.
	 * @return CompanyObject.
	 */
	public CompanyObject getCompany()
	{
		CompanyObject companyObject = null;

		// The column order here fixes the indexes read below. Keep both lists in step.
		Cursor cursor = this.database.query("company", new String[] {"identity","name", "address","phone","mail","web","image","imagebitmap","imagebitmapPath","ftphost","ftpport","ftpuser","ftppassword"}, null, null, null, null, null);
		// Only the first row is used, so the table is expected to hold a single company. That is
		// why clearCompany runs before insertCompany. Returns null when the table is empty.
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			companyObject = new CompanyObject();
			companyObject.identity = cursor.getString(0);
			companyObject.name = cursor.getString(1);
			companyObject.address = cursor.getString(2);
			companyObject.phone = cursor.getString(3);
			companyObject.mail = cursor.getString(4);
			companyObject.web = cursor.getString(5);
			companyObject.image = cursor.getString(6);
			companyObject.imagebitmap = cursor.getString(7);
			companyObject.imagebitmapPath = cursor.getString(8);
			companyObject.ftphost = cursor.getString(9);
			// getInt gives 0 when ftpport is stored as NULL.
			companyObject.ftpport = cursor.getInt(10);
			companyObject.ftpuser = cursor.getString(11);
			companyObject.ftppassword = cursor.getString(12);
		}

		cursor.close();
		return companyObject;
	}

	/**
	 * Se encarga de limpiar datos la tabla company
	 */
	public void 	clearCompany()
	{
		this.database.execSQL("DELETE FROM company");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla company en la BD
	 * @param identity
	 * @param name
	 * @param address
	 * @param phone
	 * @param mail
	 * @param web
	 * @param image
	 * @param imagebitmap
	 * @param imagebitmapPath
	 * @param ftphost
	 * @param ftpport
	 * @param ftpuser
	 * @param ftppassword
	 */
	public void insertCompany(String identity, String name, String address,String phone,String mail,String web,String image,String imagebitmap,String imagebitmapPath,String ftphost,int ftpport,String ftpuser,String ftppassword)
	{
		// Every String argument goes through bindString, which rejects null. Empty strings must be
		// passed instead.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO company (identity, name, address,phone,mail,web,image,imagebitmap,imagebitmapPath,ftphost,ftpport,ftpuser,ftppassword) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, identity);
		sqlStatement.bindString(2, name);
		sqlStatement.bindString(3, address);
		sqlStatement.bindString(4, phone);
		sqlStatement.bindString(5, mail);
		sqlStatement.bindString(6, web);
		sqlStatement.bindString(7, image);
		sqlStatement.bindString(8, imagebitmap);
		sqlStatement.bindString(9, imagebitmapPath);
		sqlStatement.bindString(10, ftphost);
		sqlStatement.bindLong(11, ftpport);
		sqlStatement.bindString(12, ftpuser);
		sqlStatement.bindString(13, ftppassword);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver el objeto definicion de impresión
	 * @param document
	 * @param printerType
	 * @param printRequestType
	 * @return
	 */
	public PrintDefinitionsObject getPrintDefinition(String document,String printerType,int printRequestType)
	{
		PrintDefinitionsObject printDefinitionsObject = null;
		// printRequestType 1 selects the final definition. Any other value selects the temporal
		// one. In both cases the bound flag value is "1".
		String filterOption = printRequestType == 1 ? "final = ?" : "temporal = ?";

		// Only fixed column names are joined into the SQL text. document, printerType and the flag
		// are bound. When several rows match, the first one wins.
		Cursor cursor = this.database.query("printdefinitions", new String[] { "identity","document","header","detail","footer","final","temporal","type","descriptionmaxlength","linecountpage","linecountextrapage" },  "document = ? AND type = ? and " + filterOption,new String[] { document,printerType,"1" }, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			printDefinitionsObject = new PrintDefinitionsObject();
			printDefinitionsObject.identity = cursor.getInt(0);
			printDefinitionsObject.document = cursor.getString(1);
			printDefinitionsObject.header = cursor.getString(2);
			printDefinitionsObject.detail = cursor.getString(3);
			printDefinitionsObject.footer = cursor.getString(4);
			printDefinitionsObject.finalprint = cursor.getInt(5);
			printDefinitionsObject.temporalprint = cursor.getInt(6);
			printDefinitionsObject.type = cursor.getString(7);
			printDefinitionsObject.descriptionmaxlength = cursor.getInt(8);
			printDefinitionsObject.linecountpage = cursor.getInt(9);
			printDefinitionsObject.linecountextrapage = cursor.getInt(10);
		}

		cursor.close();

		//Si no hay definición para BLE, se intenta con la de PDF
		if (printDefinitionsObject == null && printerType.equals("ble"))
		{
			// Falls back to the "pdf" definition for the same document. The recursion stops after
			// one step, because "pdf" never matches "ble" again.
			printDefinitionsObject = getPrintDefinition(document,"pdf",printRequestType);
		}

		return printDefinitionsObject;
	}

	/**
	 * Se encarga de limpiar datos la tabla printdefinitions
	 */
	public void clearPrintDefinitions()
	{
		this.database.execSQL("DELETE FROM printdefinitions");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla printdefinitions en la BD
	 * @param identity
	 * @param document
	 * @param header
	 * @param detail
	 * @param footer
	 * @param finalprint
	 * @param temporalprint
	 * @param type
	 */
	public void insertPrintDefinition(int identity, String document,String header,String detail,String footer,int finalprint,int temporalprint,String type,int descriptionmaxlength, int linecountpage, int linecountextrapage)
	{
		// The column order must match the bind indexes 1 to 11 below.
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO printdefinitions (identity, document, header, detail, footer, final, temporal, type, descriptionmaxlength, linecountpage, linecountextrapage) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindLong(1, identity);
		sqlStatement.bindString(2, document);
		sqlStatement.bindString(3, header);
		sqlStatement.bindString(4, detail);
		sqlStatement.bindString(5, footer);
		sqlStatement.bindLong(6, finalprint);
		sqlStatement.bindLong(7, temporalprint);
		sqlStatement.bindString(8, type);
		sqlStatement.bindLong(9, descriptionmaxlength);
		sqlStatement.bindLong(10, linecountpage);
		sqlStatement.bindLong(11, linecountextrapage);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de limpiar datos la tabla de wherehouse
	 */
	public void clearWherehouse()
	{
		this.database.execSQL("DELETE FROM wherehouse");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla wherehouses
	 * @param id
	 * @param title
	 * @param active
	 */
	public void insertWhereHouse(String id, String title, int active)
	{
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO wherehouse (id, title, active) VALUES(?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, title);
		sqlStatement.bindLong(3, active);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo wherehouse filtrado por su id
	 * @param id Identificador 
	 * @return Cursor
	 */
	public Cursor getWhereHouseWithId(String id)
	{
		// Every Cursor getter in this class returns null instead of an empty cursor. Callers must
		// check for null and must close any cursor they get back.
		Cursor cursor = this.database.query("wherehouse", new String[] { "id","title, active" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de todos los elementos del tipo wherehouse
	 * @return Cursor.
	 */
	public Cursor getWhereHouseList()
	{
		Cursor cursor = this.database.query("wherehouse", new String[] { "id","title", "active" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo wherehouse
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @return Cursor
	 */
	public Cursor getWhereHouseList(String filter,int maxresult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("title",filter);
		// Only activeOnly == 1 limits the result to active rows. Any other value returns active
		// and inactive rows. The value written into the SQL here is always 1.
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		// Values must follow the order of the ? marks: the id prefix first, then the empty-filter
		// test, then the values from formatValuesString. That helper must give exactly one value
		// for each ? that formatFilterString adds, and none when filter is empty.
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("title",filter));

		// maxresult becomes the LIMIT clause.
		Cursor cursor = this.database.query("wherehouse", new String[] { "id","title","active" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxresult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}
	
	/**
	 * Se encarga de limpiar datos la tabla de tipo de pagos
	 */
	public void clearPaymentTypes()
	{
		this.database.execSQL("DELETE FROM paymenttype");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla paymenttype
	 * @param id
	 * @param title
	 * @param active
	 */
	public void insertPaymentType(String id,String title,int active,int duedays,float duerewardpercent,int duerewarddays,float factor,String documents,int requestdate,int dueApprovalDays)
	{
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO paymenttype (id, title, active, duedays, duerewardpercent, duerewarddays, factor, documents, requestdate, dueapprovaldays) VALUES(?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, title);
		sqlStatement.bindLong(3, active);
		sqlStatement.bindLong(4,duedays);
		// The float is widened to double, so 0.1f is stored as 0.10000000149011612, not 0.1.
		sqlStatement.bindDouble(5,duerewardpercent);
		sqlStatement.bindLong(6,duerewarddays);
		sqlStatement.bindDouble(7,factor);
		sqlStatement.bindString(8,documents);
		sqlStatement.bindLong(9,requestdate);
		sqlStatement.bindLong(10,dueApprovalDays);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo paymenttype filtrado por su id
	 * @param id Identificador 
	 * @return Cursor
	 */
	public Cursor getPaymentTypeWithId(String id)
	{
		Cursor cursor = this.database.query("paymenttype", new String[] { "id","title","active","duedays","duerewardpercent","duerewarddays","factor","documents","requestdate","dueapprovaldays" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver todos los elementos del tipo paymenttype sin filtrar
	 * @return Cursor
	 */
	public Cursor getPaymentTypeList()
	{
		Cursor cursor = this.database.query("paymenttype", new String[] { "id","title","active","duedays","duerewardpercent","duerewarddays","factor","documents","requestdate","dueapprovaldays" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver la lista de tipo de pago
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param activeOnly SI sólo se incluyen los tipos de pagos activos
	 * @return Cursor.
	 */
	public Cursor getPaymentTypeList(String filter,String documentType,int maxresult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '')" : "(id LIKE ?) OR (? = '')" + "OR " + formatFilterString("title",filter);
		// The documents test only applies when activeOnly is 1. An empty documents value allows
		// every document type. Otherwise documentType must appear as a substring. For example,
		// "FAC,COT" matches "FAC".
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ") AND ((documents = '') or (documents LIKE ?))" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("title",filter));

		//Valor del filtro por documento, sólo presente cuando se filtran los activos
		if (activeOnly == 1)
		{
			// Added last because its ? comes after all the title placeholders in filterOption.
			arrayValues.add("%" + documentType + "%");
		}

		Cursor cursor = this.database.query("paymenttype", new String[] { "id","title","active","duedays","duerewardpercent","duerewarddays","factor","documents","requestdate","dueapprovaldays" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxresult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de borrar la tabla currencytype
	 */
	public void clearCurrency()
	{
		this.database.execSQL("DELETE FROM currencytype");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla currencytype
	 * @param id
	 * @param title
	 * @param active
	 */
	public void insertCurrency(String id,String title,float rate,int active,String format)
	{
		// A null format throws here, so callers must pass a string, even an empty one.
		if (format.length() == 0)
		{
			//Formato por defecto: peso dominicano
			format = "RD$ #,##0.00";
		}

		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO currencytype (id, title, rate, active, format) VALUES(?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, title);
		sqlStatement.bindDouble(3, rate);
		sqlStatement.bindLong(4, active);
		sqlStatement.bindString(5, format);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo currencytype filtrado por su id
	 * @param id Identificador 
	 * @return Cursor
	 */
	public Cursor getCurrencyWithId(String id)
	{
		Cursor cursor = this.database.query("currencytype", new String[] { "id","title","rate","active","format" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo currencytype
	 * @return Cursor
	 */
	public Cursor getCurrencyList()
	{
		Cursor cursor = this.database.query("currencytype", new String[] { "id","title","rate","active","format" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo currencytype filtrados
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param maxResult El total máximo de resultados a devolver
	 * @param activeOnly Si sólo se incluyen las monedas activas
	 * @return Cursor.
	 */
	public Cursor getCurrencyList(String filter, int maxResult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("title",filter);
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("title",filter));

		Cursor cursor = this.database.query("currencytype", new String[] { "id","title","rate","active","format" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxResult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de limpiar la tabla de sellers
	 */
	public void clearSeller()
	{
		this.database.execSQL("DELETE FROM seller");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla sellers
	 * @param id
	 * @param name
	 */
	public void insertSeller(String id, String name, int active)
	{
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO seller (id, name, active) VALUES(?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, name);
		sqlStatement.bindLong(3, active);

		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo seller filtrado por su id
	 * @param id Identificador
	 * @return Cursor
	 */
	public Cursor getSellerWithId(String id)
	{
		Cursor cursor = this.database.query("seller", new String[] { "id","name","active" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo seller
	 * @return Cursor
	 */
	public Cursor getSellerList()
	{
		Cursor cursor = this.database.query("seller", new String[] { "id","name","active" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo seller filtrados
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param maxResult El total máximo de resultados a devolver
	 * @param activeOnly Si sólo se incluyen los vendedores activos
	 * @return Cursor
	 */
	public Cursor getSellerList(String filter,int maxResult,int activeOnly)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("name",filter);
		String filterOption = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("name",filter));

		Cursor cursor = this.database.query("seller", new String[] { "id","name","active" },filterOption, arrayValues.toArray(new String[arrayValues.size()]),null, null, null,String.valueOf(maxResult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de limpiar la tabla de tipos de NCF
	 */
	public void clearNcfType()
	{
		this.database.execSQL("DELETE FROM ncftype");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla ncftypes
	 * @param id
	 * @param name
	 * @param active
	 */
	public void insertNcfType(String id, String name, int active)
	{
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO ncftype (id, title, active) VALUES(?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, name);
		sqlStatement.bindLong(3, active);

		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo ncftype filtrado por su id
	 * @param id Identificador
	 * @return Cursor
	 */
	public Cursor getNcfTypeWithId(String id)
	{
		Cursor cursor = this.database.query("ncftype", new String[] { "id","title","active" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo ncftype
	 * @return Cursor
	 */
	public Cursor getNcfTypeList()
	{
		Cursor cursor = this.database.query("ncftype", new String[] { "id","title","active" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Dropping first means an interrupted earlier sync never leaves old rows behind. The new table
	 * has the same definition as client, which the INSERT ... SELECT * in processClientSoftSync
	 * depends on.
	 */
	public void prepareClientTemporalTables()
	{
		//Destruimos cualquier tabla temporal
		this.dropTableIfExist("temp_client");

		//Creamos la tabla temporal
		this.database.execSQL(createTableClient("temp_client"));
	}

	/**
	 * Procesar los datos de la tabla temporal al terminar la sincronización completa.
	 */
	public void processClientSoftSync()
	{
		//Eliminamos los clientes en la tabla real que NO estén en la tabla temporal
		this.database.execSQL("DELETE FROM client WHERE (id not in (select id from temp_client))");

		//Eliminamos los clientes en la tabla temporal que tengan campo [name] mal formado y podría afectar la BD
		this.database.execSQL("DELETE FROM temp_client WHERE name = ''");

		//Eliminamos todos los clientes en la tabla real que estén en la tabla temporal
		this.database.execSQL("DELETE FROM client WHERE (id in (select id from temp_client))");

		//Copiamos todos los clientes de la tabla temporal a los reales
		this.database.execSQL("INSERT INTO client SELECT * FROM temp_client");

		//Destruimos la tabla temporal para terminar
		this.dropTableIfExist("temp_client");
	}

	/**
	 * Se encarga de borrar la tabla client
	 */
	public void clearClients()
	{
		this.database.execSQL("DELETE FROM client");
	}

	/**
	 * Método encargado de cargar un elemento en la tabla client
	 * @param cv ContentValues de entrada para agregar a la DB de manera eficiente.
	 */
	public void insertClient(ContentValues cv,boolean softSyncing)
	{
		// During a soft sync, rows go to temp_client and only reach client through
		// processClientSoftSync.
		String destTable = softSyncing ? "temp_client" : "client";
		// SQLiteDatabase.insert returns -1 on failure instead of throwing. Since the result is
		// ignored, a failed row is skipped without notice.
		this.database.insert(destTable,null,cv);
		return;
	}

	/**
	 * Método encargado de cargar un elemento en la tabla client
	 * @param id
	 * @param name
	 * @param identification
	 * @param address
	 * @param telephone
	 * @param active
	 * @param latitude
	 * @param longitude
	 */
	public void insertClient(String id,String name,String identification,String address,String telephone,int active,float latitude,float longitude,String seller,String preferredPaymentType,float taxExemption,String tags)
	{
		SQLiteStatement sqlStatement =  this.database.compileStatement("INSERT INTO client (id, name, identification, address, telephone, active, latitude, longitude, seller, preferredPaymentType, taxExemption, tags) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
		sqlStatement.clearBindings();
		sqlStatement.bindString(1, id);
		sqlStatement.bindString(2, name);
		sqlStatement.bindString(3, identification);
		sqlStatement.bindString(4, address);
		sqlStatement.bindString(5, telephone);
		sqlStatement.bindLong(6, active);
		// Latitude and longitude pass through float, so only about 7 significant digits survive.
		// For example, -69.93121234 comes back as roughly -69.93121.
		sqlStatement.bindDouble(7, latitude);
		sqlStatement.bindDouble(8, longitude);
		sqlStatement.bindString(9, seller);
		sqlStatement.bindString(10, preferredPaymentType);
		sqlStatement.bindDouble(11, taxExemption);
		sqlStatement.bindString(12, tags);
		sqlStatement.executeInsert();
	}

	/**
	 * Se encarga de devolver un elemento del tipo client filtrado por su id
	 * @param id Identificaor
	 * @return Cursor
	 */
	public Cursor getClientWithId(String id)
	{
		Cursor cursor = this.database.query("client", new String[] { "id","name","identification","address","telephone","active","latitude", "longitude","seller","preferredPaymentType","taxExemption","tags" },  "id = ?",new String[] { id }, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo client como un Cursos
	 * @return Cursor
	 */
	public Cursor getClientList()
	{
		Cursor cursor = this.database.query("client", new String[] { "id","name","identification","address","telephone","active","latitude", "longitude","seller","preferredPaymentType","taxExemption","tags" },  null,null, null, null, null);
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Se encarga de devolver un listado de elementos del tipo client filtrados
	 * @param filter El filtro que se aplicará a los resultados devueltos por la consulta
	 * @param identity Id del último cliente obtenido; se devuelven los que le siguen
	 * @param maxResult El total máximo de resultados a devolver
	 * @param activeOnly Si sólo se incluyen los clientes activos
	 * @param sellerFilter El vendedor que se aplica a manera de filtro.
	 * @param arTags Tags que deben estar presentes en el cliente
	 * @return Cursor
	 */
	public Cursor getClientListPaginated(String filter, String identity, int maxResult,int activeOnly, String sellerFilter, ArrayList<String> arTags)
	{
		//Se define la cadena de filtro
		String basefilter = Utility.isEmpty(filter) ? "(id LIKE ?) OR (? = '') " : "(id LIKE ?) OR (? = '') OR " + formatFilterString("name",filter);
		basefilter = activeOnly == 1 ? "(" + basefilter + ") AND (active = " + String.valueOf(activeOnly) + ")" : basefilter;
		// The seller column must hold ids wrapped in commas. For example, ",V01,V02," matches
		// sellerFilter "V01", and the commas stop "V0" from matching.
		basefilter = sellerFilter.length() > 0 ? basefilter + " AND (INSTR(seller, ',' || ? || ',') > 0)" : basefilter;

		// Every tag must appear somewhere in tags as a substring. The tags are joined with AND,
		// one ? each, in list order.
		if (arTags.size() > 0)
		{
			basefilter = "(" + basefilter + ") AND (";
			for (int i = 0; i < arTags.size(); i++)
			{
				basefilter = basefilter + "(tags LIKE ?)";
				basefilter = i + 1 < arTags.size() ? basefilter + " AND " : basefilter;
			}
			basefilter = basefilter + ")";
		}

		//Verificamos identity
		basefilter = "(" + basefilter + ") AND (id > ?)";

		//Se crea el array de valores
		ArrayList<String> arrayValues = new ArrayList<String>();
		// Values follow the ? order built above: id prefix, empty-filter test, name values, then
		// the seller if set, then each tag, then the paging id last.
		arrayValues.add(filter + '%');
		arrayValues.add(filter);
		arrayValues.addAll(formatValuesString("name",filter));

		//Valor del filtro por vendedor
		if (sellerFilter.length() > 0)
		{
			arrayValues.add(sellerFilter);
		}

		//Agregamos cada tag
		for (int i = 0; i < arTags.size(); i++)
		{
			// Each tag is wrapped in % to match the LIKE substring test.
			arrayValues.add('%' + arTags.get(i) + '%');
		}

		//Valor del id de paginación
		arrayValues.add(String.valueOf(identity));

		// "id ASC" is needed for the id > ? paging to give pages that follow on from each other
		// without gaps.
		Cursor cursor = this.database.query("client", new String[] { "id","name","identification","address","telephone","active","latitude", "longitude","seller","preferredPaymentType","taxExemption","tags" },basefilter, arrayValues.toArray(new String[arrayValues.size()]),null, null, "id ASC",String.valueOf(maxResult));

		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = null;
		}

		return cursor;
	}
}
