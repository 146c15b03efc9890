package com.eldarex.smartseller.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.eldarex.smartseller.utilities.Utility;

/**
 * Owns the schema of the local SQLite store. onUpgrade migrates older installs one step at a time.
 * The createTable helpers already list every column that the upgrade steps add to their tables, so
 * new and upgraded installs end with the same columns.
 */
public class DataBaseManager extends SQLiteOpenHelper {

    /**
     * Handle used by dropTableIfExist and the bulk transaction methods. It is separate from the db
     * passed to onUpgrade, and it must be non-null before those methods run.
     */
    private SQLiteDatabase database;

    /**
     * Each step is gated by oldVersion < N and they run in ascending order. An install at version
     * 100 therefore runs every step from 102 through 585, in sequence. SQLiteOpenHelper calls this
     * inside a transaction and stores newVersion only if it returns normally. An uncaught
     * exception leaves the old version in place, so the upgrade is attempted again on the next
     * open. A new step goes after the last one, with a higher threshold, and its columns must also
     * go into the matching createTable helper.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Utility.eldaRexLog("w", "onUpgrade", "Actualizando la base de datos y las tablas");
        Utility.eldaRexLog("w", "onUpgrade", String.format("old: %d, new: %d", oldVersion, newVersion));

        /**
         * version 17: se agregan los precios a, b, c y d a los articulos
         */
        if (oldVersion < 17) {
            // ADD COLUMN leaves existing rows NULL in the new column and throws if the column
            // already exists. These statements are outside any try, so such an error ends
            // onUpgrade and nothing from this upgrade is committed.
            db.execSQL("ALTER TABLE item ADD COLUMN price_a FLOAT");
            db.execSQL("ALTER TABLE item ADD COLUMN price_b FLOAT");
            db.execSQL("ALTER TABLE item ADD COLUMN price_c FLOAT");
            db.execSQL("ALTER TABLE item ADD COLUMN price_d FLOAT");
        }

        if (oldVersion < 18) {
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagcredit INTEGER");
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagstock INTEGER");
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagpricerange INTEGER");
            db.execSQL("ALTER TABLE configuration ADD COLUMN allowflagpriceless INTEGER");
        }
        /**
         * version 19: se agrega el campo banderas a las ventas
         */
        if (oldVersion < 19) {
            db.execSQL("ALTER TABLE sale ADD COLUMN flags TEXT");
        }
        /**
         * version 28: factor de cobro para formas de cobro
         */
        if (oldVersion < 28) {
            db.execSQL("ALTER TABLE paymenttype ADD COLUMN factor FLOAT");
        }
        /**
         * version 43: modificacion en la configuracion de impresion para
         * max linea descripcion y maximo lineas por pagina;
         * las columnas solo se agregan si aun no existen
         */
        if (oldVersion < 43) {
            // Each table here has its own try, so a missing table or a failed statement is only
            // logged and the next table is still processed. Columns are added only when
            // getColumnIndex returns -1, which makes this step safe to repeat.
            try {
                // LIMIT 0,1 is offset 0 with at most one row. The cursor knows its column names
                // even when the table is empty, and the checks below need nothing more.
                String query = "SELECT * FROM printdefinitions LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("descriptionmaxlength") == -1) {
                        query = "ALTER TABLE printdefinitions ADD COLUMN descriptionmaxlength INTEGER";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("linecountpage") == -1) {
                        query = "ALTER TABLE printdefinitions ADD COLUMN linecountpage INTEGER";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("linecountextrapage") == -1) {
                        query = "ALTER TABLE printdefinitions ADD COLUMN linecountextrapage INTEGER";
                        db.execSQL(query);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLEPRINTDEFINITIONS", e);
            }
            try {
                String query = "SELECT * FROM enterpriseadmin LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("printble") == -1) {
                        db.execSQL("ALTER TABLE enterpriseadmin" +
                                " ADD COLUMN printble INTEGER");
                    }
                    if (cursor.getColumnIndex("printer") == -1) {
                        db.execSQL("ALTER TABLE enterpriseadmin" +
                                " ADD COLUMN printer TEXT");
                    }

                    // Runs whether or not the columns above were added, and sets printpdf to 1 on
                    // every row.
                    query = "UPDATE enterpriseadmin SET printpdf = 1";
                    db.execSQL(query);
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLEENTERPRISEADMIN", e);
            }
            try {
                String query = "SELECT * FROM configuration LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("allowfilterseller") == -1) {
                        query = "ALTER TABLE configuration" +
                                " ADD COLUMN allowfilterseller INTEGER";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("allowfilterdebt") == -1) {
                        query = "ALTER TABLE configuration" +
                                " ADD COLUMN allowfilterdebt INTEGER";
                        db.execSQL(query);
                    }
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLECONFIGURATION", e);
            }
            try {
                String query = "SELECT * FROM client LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("latitude") == -1) {
                        query = "ALTER TABLE client ADD COLUMN latitude FLOAT";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("longitude") == -1) {
                        query = "ALTER TABLE client ADD COLUMN longitude FLOAT";
                        db.execSQL(query);
                    }
                    if (cursor.getColumnIndex("seller") == -1) {
                        query = "ALTER TABLE client ADD COLUMN seller TEXT";
                        db.execSQL(query);
                    }
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLECLIENT", e);
            }
            // se agrega el campo draft a la tabla sale
            try {
                String query = "SELECT * FROM sale LIMIT 0,1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getColumnIndex("draft") == -1) {
                        query = "ALTER TABLE sale ADD COLUMN draft INTEGER";
                        db.execSQL(query);
                    }
                }
            } catch (Exception e) {
                Utility.logException("onupgrade TABLESALE", e);
            }
        }
        /*
      Se agregan los campos tipo de pago preferido y exencion de impuestos del cliente
     */
        if (oldVersion < 44) {
            String query = "ALTER TABLE client" +
                    " ADD COLUMN preferredPaymentType TEXT";
            db.execSQL(query);
            query = "ALTER TABLE client" +
                    " ADD COLUMN taxExemption FLOAT";
            db.execSQL(query);
            // Backfills the rows that ADD COLUMN left NULL. The preferred payment type is stored
            // as the text '0', not a number.
            query = "UPDATE client" +
                    " SET preferredPaymentType = '0'";
            db.execSQL(query);
            query = "UPDATE client" +
                    " SET taxExemption = 0.0";
            db.execSQL(query);
        }
    /*
      Se agrega la tabla itemimage para las url de las imagenes de los
      articulos
    */
        if (oldVersion < 45) {
            // IF NOT EXISTS lets this run again without failing. The same holds for the other
            // CREATE TABLE steps.
            String query = "CREATE TABLE IF NOT EXISTS itemimage (id TEXT, url TEXT)";
            db.execSQL(query);
        }
    /*
    Se agregan la tabla category y las columnas tags en
    las tablas de cliente y articulos
    */
        if (oldVersion < 50) {
            String query = "CREATE TABLE IF NOT EXISTS category (entity TEXT, category TEXT)";
            db.execSQL(query);

            query = "ALTER TABLE client" +
                    " ADD COLUMN tags TEXT";
            db.execSQL(query);
            query = "ALTER TABLE item" +
                    " ADD COLUMN tags TEXT";
            db.execSQL(query);
        }
    /*
    Se agregan las columnas allowshowdocument y refunddocuments
    en configuration y se les asigna su valor inicial
    */
        if (oldVersion < 51) {
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowshowdocument INTEGER";
            db.execSQL(query);
            query = "ALTER TABLE configuration" +
                    " ADD COLUMN refunddocuments TEXT";
            db.execSQL(query);

            // Existing configuration rows start with allowshowdocument on.
            query = "UPDATE configuration" +
                    " SET allowshowdocument = 1";
            db.execSQL(query);
            query = "UPDATE configuration" +
                    " SET refunddocuments = ''";
            db.execSQL(query);
        }
    /*
    Se agrega la columna showitemprice en enterpriseadmin
    */
        if (oldVersion < 53) {
            String query = "ALTER TABLE enterpriseadmin" +
                    " ADD COLUMN showitemprice INTEGER";
            db.execSQL(query);

            query = "UPDATE enterpriseadmin" +
                    " SET showitemprice = 0";
            db.execSQL(query);
        }
    /*
    Se agrega la tabla stocks para la funcion de stocks por almacen
     */
        if (oldVersion < 56) {
            String query = "CREATE TABLE IF NOT EXISTS stocks " +
                    "(warehouseid TEXT, itemid TEXT, stock INTEGER)";
            db.execSQL(query);
        }
    /*
    Se agregan la configuracion para permitir o no duplicar articulos en un documento
    y para continuar con la busqueda despues del primer resultado en agregar articulos
     */
        if (oldVersion < 61) {
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowduplicateitems INTEGER";
            db.execSQL(query);

            query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowsearchcontinuity INTEGER";
            db.execSQL(query);

            query = "UPDATE configuration" +
                    " SET allowduplicateitems = 1";
            db.execSQL(query);

            query = "UPDATE configuration" +
                    " SET allowsearchcontinuity = 0";
            db.execSQL(query);
        }
    /*
      Se agrega la tabla approvalsrequest para las solicitudes de aprobacion
      version 70
    * */
        if (oldVersion < 70) {
            String query = "CREATE TABLE IF NOT EXISTS approvalsrequest (" +
                    "id TEXT, " +
                    "documentreference TEXT, " +
                    "requesttype TEXT, " +
                    "requestdate TEXT, " +
                    "requestuser TEXT, " +
                    "requestreference TEXT, " +
                    "requestdata TEXT, " +
                    "status TEXT, " +
                    "statususer TEXT, " +
                    "statusdate TEXT, " +
                    "comment TEXT, " +
                    "sync INTEGER)";
            db.execSQL(query);
        }
        /*
      Se agrega la columna imagewebsource en enterpriseadmin
      version 71
    * */
        if (oldVersion < 71) {
            String query = "ALTER TABLE enterpriseadmin" +
                    " ADD COLUMN imagewebsource INTEGER";
            db.execSQL(query);

            query = "UPDATE enterpriseadmin" +
                    " SET imagewebsource = 0";
            db.execSQL(query);
        }
        /*
      Se agrega la columna "chargebalance" al detalle del pago
      version 72
    * */
        if (oldVersion < 72) {
            String query = "ALTER TABLE paymentdetail" +
                    " ADD COLUMN chargebalance FLOAT";
            db.execSQL(query);

            query = "UPDATE paymentdetail" +
                    " SET chargebalance = 0";
            db.execSQL(query);
        }
        // One try covers the index steps of both version 75 and version 77. The first failing
        // statement skips every statement after it, including the version 77 ones, and the error
        // is only logged. A failure can come from an index that already exists or from duplicate
        // keys.
        try {
        /*
            Se agregan los indices para las tablas de clientes y ventas
            version 75
        * */
            if (oldVersion < 75) {
                // Creation fails if client already holds two rows with the same id.
                String query = "CREATE UNIQUE INDEX client_pk_id ON " +
                        "client(id)";
                db.execSQL(query);

                // Uniqueness is on the pair, so the same documentnumber may repeat under different
                // document values.
                query = "CREATE UNIQUE INDEX sale_uq_document ON " +
                        "sale(document, documentnumber)";
                db.execSQL(query);
            }
        /*
            Se agregan los indices para las tablas de almacenes, articulos y stocks
            version 77
        * */
            if (oldVersion < 77) {
                // The table is named wherehouse, while the index name uses warehouse.
                String query = "CREATE UNIQUE INDEX warehouse_pk_id ON " +
                        "wherehouse(id)";
                db.execSQL(query);

                query = "CREATE UNIQUE INDEX item_pk_id ON " +
                        "item(id)";
                db.execSQL(query);

                // After this, stocks holds at most one row per warehouse and item pair, and
                // inserting a duplicate pair fails.
                query = "CREATE UNIQUE INDEX stocks_uq_stock ON " +
                        "stocks(warehouseid, itemid)";
                db.execSQL(query);
            }
        } catch (Exception e) {
            Utility.logException("onupgrade", e);
        }
        /*
            Se agregan los campos devicegroup y documentcounter a configuration
            version 90
        * */
        if (oldVersion < 90) {
            // The ALTERs are unguarded and only the backfill UPDATE is caught, so an existing
            // column still aborts the upgrade.
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN devicegroup TEXT";
            db.execSQL(query);
            query = "ALTER TABLE configuration" +
                    " ADD COLUMN documentcounter INTEGER";
            db.execSQL(query);

            try {
                // devicegroup is set to the two-character text '00', not the number 0.
                query = "UPDATE configuration" +
                        " SET devicegroup = '00', documentcounter = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega el campo documents a paymenttype
            version 91
        * */
        if (oldVersion < 91) {
            String query = "ALTER TABLE paymenttype" +
                    " ADD COLUMN documents TEXT";
            db.execSQL(query);
        }
        /*
            Se agregan los campos a configuration
            printautomatic (imprimir en automatico)
            printcopies (Numero de copias a imprimir)
            version 92
        * */
        if (oldVersion < 92) {
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN printautomatic INTEGER";
            db.execSQL(query);
            query = "ALTER TABLE configuration" +
                    " ADD COLUMN printcopies INTEGER";
            db.execSQL(query);

            try {
                query = "UPDATE configuration" +
                        " SET printautomatic = 0, printcopies = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega la tabla de bonificaciones
            version 93
        * */
        if (oldVersion < 93) {
            // INTEGER PRIMARY KEY AUTOINCREMENT makes id the rowid and keeps SQLite from reusing
            // the ids of deleted rows.
            String query = "CREATE TABLE IF NOT EXISTS paymentreward " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " documentreference TEXT," +
                    " rewardpercent FLOAT," +
                    " limitdate TEXT)";
            db.execSQL(query);
        }
        /*
            Se agrega el campo para si un tipo de pago requiere aprobacion de fecha
            version 102
        * */
        if (oldVersion < 102) {
            String query = "ALTER TABLE paymenttype" +
                    " ADD COLUMN requestdate INTEGER";
            db.execSQL(query);
        }
        /*
            Se agrega el campo para revisar cheques futuros
            version 109
        * */
        if (oldVersion < 109) {
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN allowcheckfuture INTEGER";
            db.execSQL(query);
        }
        /*
            Se asigna el valor inicial al campo allowcheckfuture
            version 110
        * */
        if (oldVersion < 110) {
            // Kept apart from version 109. An install already at 109 gets only this backfill,
            // while older installs run the ALTER above first, so the two blocks must stay in this
            // order.
            try {
                String query = "UPDATE configuration" +
                        " SET allowcheckfuture = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega el campo paymentdiscounttotalamount a configuration
            version 116
        * */
        if (oldVersion < 116) {
            String query = "ALTER TABLE configuration" +
                    " ADD COLUMN paymentdiscounttotalamount INTEGER";
            db.execSQL(query);

            try {
                query = "UPDATE configuration" +
                        " SET paymentdiscounttotalamount = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
            Se agrega el campo refund a los cargos
        * */
        if (oldVersion < 118) {
            String query = "ALTER TABLE charges" +
                    " ADD COLUMN refund FLOAT";
            db.execSQL(query);
        }

        /*
            Se agrega el campo paymethoddue en los cobros
        * */
        if (oldVersion < 125) {
            String query = "ALTER TABLE payment" +
                    " ADD COLUMN paymethoddue TEXT";
            db.execSQL(query);
        }
        /*
            Se agregan needapprovaldelete a configuration y checknumber a los cobros
        * */
        if (oldVersion < 126) {
            // Each statement has its own try, so one that fails, for example on a column that
            // already exists, does not stop the others.
            try {
                String query = "ALTER TABLE configuration" +
                        " ADD COLUMN needapprovaldelete INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE configuration" +
                        " SET needapprovaldelete = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "ALTER TABLE payment" +
                        " ADD COLUMN checknumber TEXT";
                db.execSQL(query);

            } catch (Exception ignored) {
            }
        }
        /*
         * Se agrega el campo mustsync a configuration
         */
        if (oldVersion < 127) {
            try {
                String query = "ALTER TABLE configuration" +
                        " ADD COLUMN mustsync INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE configuration" +
                        " SET mustsync = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agrega la tabla para los reportes
         */
        if (oldVersion < 128) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS reports (id TEXT, reportname TEXT, description TEXT, documents TEXT, url TEXT)");
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agregan los campos checkfuturedays y softsync
         */
        if (oldVersion < 129) {
            // Both ALTERs share one try. If checkfuturedays already exists, softsync is not added
            // to enterpriseadmin either. Later steps that group several statements in one try
            // behave the same way.
            try {
                db.execSQL("ALTER TABLE configuration" +
                        " ADD COLUMN checkfuturedays INTEGER");
                db.execSQL("ALTER TABLE enterpriseadmin" +
                        " ADD COLUMN softsync INTEGER");
            } catch (Exception ignored) {
            }

            // Runs whatever the ALTER try did. If the first UPDATE fails, the second is skipped.
            try {
                db.execSQL("UPDATE configuration" +
                        " SET checkfuturedays = 0");

                db.execSQL("UPDATE enterpriseadmin" +
                        " SET softsync = 0");
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agregan los campos permitir y cantidad de dias
         * para la revision de documentos
         */
        if (oldVersion < 139) {
            try {
                db.execSQL("ALTER TABLE configuration" +
                        " ADD COLUMN allowdocumentcheck INTEGER");
                db.execSQL("ALTER TABLE configuration" +
                        " ADD COLUMN documentcheckdays INTEGER");
            } catch (Exception ignored) {
            }

            try {
                db.execSQL("UPDATE configuration" +
                        " SET allowdocumentcheck = 0");

                db.execSQL("UPDATE configuration" +
                        " SET documentcheckdays = 0");
            } catch (Exception ignored) {
            }
        }
        /*
         * Se agrega el campo dueapprovaldays a paymenttype para
         * la aprobacion por fecha de vencimiento
         */
        if (oldVersion < 142) {
            try {
                db.execSQL("ALTER TABLE paymenttype" +
                        " ADD COLUMN dueapprovaldays INTEGER");
            } catch (Exception ignored) {
            }

            try {
                db.execSQL("UPDATE paymenttype" +
                        " SET dueapprovaldays = 0");
            } catch (Exception ignored) {
            }
        }

        /*
         * Se agrega el campo para guardar la ruta de la imagen como bitmap
         * de la compañia
         */
        if (oldVersion < 143) {
            try {
                String query = "ALTER TABLE company" +
                        " ADD COLUMN imagebitmapPath TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {

                String query = "UPDATE company" +
                        " SET imagebitmapPath = ''";
                db.execSQL(query);

            } catch (Exception ignored) {
            }


        }
        if (oldVersion < 153) {
            try {
                // If ftphost already exists, the three ftp columns after it are not added.
                String query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftphost TEXT";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftpport INTEGER";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftpuser TEXT";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "company ADD COLUMN " +
                        "ftppassword TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 160) {
            // Unguarded, but the IF NOT EXISTS in createTableMedia keeps it from failing when
            // media already exists.
            db.execSQL(createTableMedia("media"));
        }
        //se crea el campo para el comentario de un articulo en un
        //documento de venta
        if (oldVersion < 165) {
            try {
                String query = "ALTER TABLE " +
                        "saledetail ADD COLUMN " +
                        "comment TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        //se crea el campo en la configuracion para permitir o no agregar
        //un comentario cuando se agrega un articulo a un documento
        if (oldVersion < 166) {
            try {
                String query = "ALTER TABLE " +
                        "configuration ADD COLUMN " +
                        "allowitemdetailcomment INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 219) {
            try {
                String query = "ALTER TABLE configuration" +
                        " ADD COLUMN allowoldchargepayment INTEGER";
                db.execSQL(query);

                query = "ALTER TABLE enterpriseadmin" +
                        " ADD COLUMN checkin INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE " +
                        "configuration SET allowoldchargepayment = 0";
                db.execSQL(query);
                query = "UPDATE " +
                        "enterpriseadmin SET checkin = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 260) {
            try {
                // stocks comes from the version 56 step. If reserve already exists, the two
                // configuration columns below are not added.
                String query = "ALTER TABLE stocks" +
                        " ADD COLUMN reserve INTEGER";
                db.execSQL(query);

                query = "ALTER TABLE configuration" +
                        " ADD COLUMN showitemreserve INTEGER";
                db.execSQL(query);

                query = "ALTER TABLE configuration" +
                        " ADD COLUMN allowitemreserve INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                // Gives existing stock rows a reserve of 0 instead of NULL.
                String query = "UPDATE stocks"
                        + " SET reserve = 0";
                db.execSQL(query);

                query = "UPDATE configuration"
                        + " SET showitemreserve = 0";
                db.execSQL(query);

                query = "UPDATE configuration"
                        + " SET allowitemreserve = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 263) {
            try {
                String query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "showitemreserve INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE " +
                        "enterpriseadmin SET " +
                        "showitemreserve = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 301) {
            try {
                String query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "allowcheckin INTEGER";
                db.execSQL(query);
                query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "showItemInactive INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
            try {
                String query = "UPDATE " +
                        "enterpriseadmin SET " +
                        "allowcheckin = 0";
                db.execSQL(query);

                query = "UPDATE " +
                        "enterpriseadmin SET " +
                        "showItemInactive = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
        if (oldVersion < 347) {
            try {
                String query = "ALTER TABLE " +
                        "enterpriseadmin ADD COLUMN " +
                        "allowSyncWithoutCheckin INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE enterpriseadmin SET " +
                        "allowSyncWithoutCheckin = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }

        // Agrega el campo packagesize en la tabla items
        if (oldVersion < 442) {
            try {
                String query = "ALTER TABLE item" +
                        " ADD COLUMN packagesize TEXT";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }

        // Agrega el campo keepalive en la tabla enterpriseadmin
        if (oldVersion < 471) {
            try {
                String query = "ALTER TABLE enterpriseadmin" +
                        " ADD COLUMN keepalive INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE enterpriseadmin" +
                        " SET keepalive = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }

        // Agrega el campo allowpricezero en la tabla configuration
        if (oldVersion < 585) {
            try {
                String query = "ALTER TABLE configuration" +
                           " ADD COLUMN allowpricezero INTEGER";
                db.execSQL(query);
            } catch (Exception ignored) {
            }

            try {
                String query = "UPDATE configuration" +
                        " SET allowpricezero = 0";
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * tableName is concatenated unquoted, so it must be a plain identifier. documentnumber is
     * declared LONG, which SQLite gives NUMERIC affinity; integer values are still stored as
     * integers.
     */
    private String createTableSale(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, document TEXT, reference TEXT, clientid INTEGER, sellerid INTEGER, wherehouseid INTEGER, paymenttypeid INTEGER, currencytypeid INTEGER, currencyRate FLOAT, taxRate FLOAT, discountpercent FLOAT, discountmoney FLOAT, documentdatetime TEXT, subtotal FLOAT, discounttotal FLOAT, taxtotal FLOAT, total FLOAT, sync INTEGER, documentnumber LONG, relatedDocumentId TEXT, relatedReference TEXT, ncf TEXT, ncftype TEXT, editable INTEGER, comment TEXT, user TEXT, flags TEXT, draft INTEGER)";
    }

    private String createTableSaleDetail(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (documentid TEXT, reference TEXT, itemid TEXT, itemdescription TEXT, quantity INTEGER, cost FLOAT, price FLOAT, total FLOAT, refund INTEGER, tax FLOAT, sync INTEGER, identity INTEGER, refundid INTEGER, comment TEXT)";
    }

    private String createTableClient(String tableName) {
        // Keep this list matching the client columns added by the version 43, 44 and 50 steps.
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, name TEXT, identification TEXT, address TEXT, telephone TEXT, active INTEGER, latitude FLOAT, longitude FLOAT, seller TEXT, preferredPaymentType TEXT, taxExemption FLOAT, tags TEXT)";

    }

    private String createTableItem(String tableName) {

        // Keep this list matching the item columns added by the version 17, 50 and 442 steps.
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, reference TEXT, description TEXT, price FLOAT, cost FLOAT, tax FLOAT, active INTEGER, barcode TEXT, price_a FLOAT, price_b FLOAT, price_c FLOAT, price_d FLOAT, tags TEXT, packagesize TEXT)";
    }


    private String createTableCharges(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, document TEXT, reference TEXT, clientid INTEGER, paymenttypeid INTEGER, currencytypeid INTEGER, currencyRate FLOAT, documentdatetime TEXT, duedatetime TEXT, total FLOAT, paid FLOAT, sync INTEGER, documentnumber LONG, ncf TEXT, ncftype TEXT, comment TEXT, user TEXT, taxtotal FLOAT, refund FLOAT)";
    }

    private String createTablePayment(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, document TEXT, reference TEXT, clientid INTEGER, paymenttypeid INTEGER, currencytypeid INTEGER, currencyRate FLOAT, documentdatetime TEXT, total FLOAT, sync INTEGER, documentnumber LONG, ncf TEXT, ncftype TEXT, editable INTEGER, comment TEXT, user TEXT, taxtotal FLOAT, additionaltotal FLOAT, discounttotal FLOAT, paymethoddue TEXT, checknumber TEXT)";
    }

    private String createTablePaymentDetail(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (primaryDocumentId TEXT, primaryReference TEXT, relatedDocumentId TEXT, relatedReference TEXT, total FLOAT, sync INTEGER, discount FLOAT, tax FLOAT, chargebalance FLOAT)";
    }

    /**
     * Also used by the version 160 step. A column added here reaches installs upgrading from below
     * 160, but a media table created earlier needs its own ALTER step.
     */
    private String createTableMedia(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName
                + " (id TEXT, entity_ref TEXT, entity_id TEXT, type TEXT, file_name TEXT, file_size TEXT, source_url TEXT, destination_url TEXT, file_modified TEXT, path TEXT, deleted INTEGER)";
    }

    /**
     * Runs on the database field, not on the handle given to onUpgrade. tableName is concatenated
     * unquoted.
     */
    private void dropTableIfExist(String tableName) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Limpia todo los registros de la base de datos
     */
    public void clearDataBase() {

        // The clears are not wrapped in a transaction here. A caller who wants all of them or none
        // must surround clearDataBase with beginBulkTransaction, successBulkTransaction and
        // endBulkTransaction.
        clearCompany();
        clearWherehouse();
        clearCurrency();
        clearPaymentTypes();
        clearClients();
        clearSeller();
        clearItems();
        clearConfigurations();
        clearSales();
        clearSaleDetails();
        clearPayments();
        clearPaymentDetails();
        clearReminderTypes();
        clearNotes();
        clearEnterpriseadmin();
    }


    /**
     * Inicia un nuevo bloque de transacciones en la base de datos
     */
    public void beginBulkTransaction() {
        // Pair each call with endBulkTransaction in a finally block. Calls may nest, and
        // SQLiteDatabase ties the transaction to the calling thread.
        this.database.beginTransaction();
    }

    /**
     * Marca como exitoso el bloque de transacciones en curso
     */
    public void successBulkTransaction() {
        // Call once per transaction level, after the last write and before endBulkTransaction. It
        // throws IllegalStateException outside a transaction or on a second call at the same
        // level.
        this.database.setTransactionSuccessful();
    }

    /**
     * Finaliza el bloque de transacciones, comprometiendo o cancelando los cambios segun
     * el resultado de successBulkTransaction
     */
    public void endBulkTransaction() {
        // Without a prior successBulkTransaction the changes are rolled back. When blocks are
        // nested, any inner level that ends without it makes the outer transaction roll back as
        // well.
        this.database.endTransaction();
    }

}
