package t3.utils.collectionexport;

import com.mongodb.BasicDBObject;
import com.mongodb.BulkWriteError;
import com.mongodb.BulkWriteException;
import com.mongodb.BulkWriteOperation;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DefaultDBEncoder;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;
import com.mongodb.WriteConcern;
import com.mongodb.client.model.CreateCollectionOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.bsonjson.Serializer;
import t3.utils.bsonjson.SerializerFactory;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.Connection3;
import t3.utils.document.ArrayField2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.InsertionMode;
import t3.utils.index.IndexInfo;
import t3.utils.bson.DbObjectConverter;
import t3.utils.tools.dump.ExporterException;
import t3.utils.settings.AppSettings;

/**
 * Exports documents into a MongoDB collection in unordered bulk batches, with up to three batches
 * written in the background while the caller keeps queueing. Clashing documents are handled by
 * duplicateKeyPolicy.
 */
public class DocumentExporterToCollection implements DocumentExporter
{

	/** In case <code>targetConnection</code> is <code>null</code>, the connection provider to take another one from.
	 */
    private final CollectionCopier connectionProvider;
    /** Whether the connection was taken from <code>connectionProvider</code> and must be detached on close. */
    private boolean ownsConnection = false;
    private Connection3 connection;
    private final String databaseName;
    private final String collectionName;
    private final InsertionMode duplicateKeyPolicy;

    /** The connection will be closed at the end of this class' close() method. */
    private final boolean closeConnectionOnClose;

    private DBCollection collection = null;

	/**
	 * Used only on the calling thread, to measure each document's encoded size for batching.
	 */
	private DefaultDBEncoder encoder = createEncoder();

	private static DefaultDBEncoder createEncoder() {
		return new SpecialValueTolerantEncoder();
	}

    /**
     * Documents not yet sent. The batch is handed to a background task only when the next document
     * no longer fits.
     */
    private ArrayList pendingDocuments = new ArrayList();
    private int pendingBytes = 0;

	private ThreadPoolExecutor executor;

	/**
	 * Futures of submitted batches. Their failures are rethrown on a later writeDocument or on
	 * flush.
	 */
	private final List pendingWrites = new ArrayList();

     /**
      *
      * @param connectionProvider the connection provider which a connection to the target database is taken from
      *                           when the exporter is opened, and detached from when it is closed.
      * @param duplicateKeyPolicy specifies what will happen with an existing collection or existing documents.
      */
     public DocumentExporterToCollection(CollectionCopier connectionProvider, String databaseName, String collectionName, InsertionMode duplicateKeyPolicy)
     {
     	this( connectionProvider, null, databaseName, collectionName, duplicateKeyPolicy, false );
     }


     public DocumentExporterToCollection(Connection3 targetConnection, String databaseName, String collectionName, InsertionMode duplicateKeyPolicy)
     {
     	this( null, targetConnection, databaseName, collectionName, duplicateKeyPolicy, false );
     }

     /**
      *
      * @param targetConnection   the database connection which the data will be exported to.
      * @param duplicateKeyPolicy specifies what will happen with an existing collection or existing documents.
      * @param isRemoteDB         whether the target connection is closed when this exporter is closed.
      */
     public DocumentExporterToCollection(final Connection3 targetConnection, String databaseName, String collectionName, InsertionMode duplicateKeyPolicy, final boolean isRemoteDB)
     {
     	this( null, targetConnection, databaseName, collectionName, duplicateKeyPolicy, isRemoteDB );
     }

     /**
      *
      * @param connectionProvider connection provider to take a connection from if targetConnection is null;
      *                           exactly one of connectionProvider and targetConnection must be null.
      * @param targetConnection   the database connection which the data will be exported to. If null, a new connection
      *                           will be taken from connectionProvider, and detached when this exporter is closed.
      * @param duplicateKeyPolicy specifies what will happen with an existing collection or existing documents.
      * @param closeConnectionOnClose whether the target connection is closed when this exporter is closed.
      */
     private DocumentExporterToCollection(final CollectionCopier connectionProvider, final Connection3 targetConnection, final String databaseName, final String collectionName,
                                          final InsertionMode duplicateKeyPolicy, final boolean closeConnectionOnClose)
     {
    	 // XOR: passing both or neither fails here, before any connection is touched.
    	 Validate.isTrue( (connectionProvider == null) ^ (targetConnection == null),
    			 "Exactly one of the arguments 'connectionProvider' and 'targetConnection' must be non-null" );
         Validate.notNull(databaseName);
         Validate.notNull(collectionName);
         Validate.notNull(duplicateKeyPolicy);
         this.connectionProvider = connectionProvider;
         this.connection = targetConnection;
         this.databaseName = databaseName;
         this.collectionName = collectionName;
         this.duplicateKeyPolicy = duplicateKeyPolicy;
         this.executor = createExecutor();
         this.closeConnectionOnClose = closeConnectionOnClose;
     }

	/**
	 * SynchronousQueue has no capacity, so when all three threads are busy, CallerRunsPolicy runs
	 * the batch on the caller's thread. This throttles the producer instead of buffering more
	 * batches in memory.
	 */
	private ThreadPoolExecutor createExecutor() {
		return
			new ThreadPoolExecutor(3, 3,
					0, TimeUnit.MILLISECONDS,
					new SynchronousQueue<>(),
					r -> new NamedThread( r, "3T bulk insertion thread" ),
					new ThreadPoolExecutor.CallerRunsPolicy() );
	}


     /**
      * Connects to the target database and makes sure the target collection exists.
      *
      * @throws ExporterException any failure while connecting or creating the collection.
      */
     @Override
	public void open()
     {
         // Reset before connect(); it becomes true only if connect() takes a connection from the
         // provider.
         this.ownsConnection = false;
         if( executor.isShutdown() )
        	 executor = createExecutor();
         try
         {
         	connect();
         	ensureCollection();
         }
         catch( Exception e )
         {
        	 throw new ExporterException( e );
         }
     }

	/** Tries to create the collection. No-op if the collection already exists. */
	protected void ensureCollection() {
		createCollectionIfAbsent( new CreateCollectionOptions() );
	}

	protected final void createCollectionIfAbsent( final CreateCollectionOptions options ) {
		// collectionExists() compares names case-insensitively, so a collection differing only in
		// case also skips creation.
		if( collectionExists() ) return;
        connection.getMongoClient().getDatabase( databaseName ).createCollection( collectionName, options );
	}

	/**
      * Takes a connection if needed, drops the existing collection for DROP_EXISTING_COLLECTION and
      * looks up the target collection.
      *
      * @throws ExporterException any failure, wrapped with a description of its kind.
      */
    private void connect()
    {
        try
        {
        	if( this.connection == null )
        	{
        		// Ownership is recorded only after a non-null connection is obtained, so close()
        		// never detaches a connection this exporter didn't take.
        		this.connection = this.connectionProvider.acquireConnection();
        		if( this.connection == null )
        			throw new ConnectionException( "Connection not available." );
        		this.ownsConnection = true;
        	}
            final DB db = connection.getDB( this.databaseName );
            // if drop existing collection behaviour - make sure we drop the collection
            if( duplicateKeyPolicy == InsertionMode.DROP_EXISTING_COLLECTION && db.collectionExists( collectionName ) )
            {
                db.getCollection(collectionName).drop();
            }
            collection = db.getCollection(collectionName);
        }
        catch(MongoSocketException e) {
       	 	throw new ExporterException( "Connection error to target database!", e );
    	}
    	catch(MongoException e) {
    		throw new ExporterException( "Target database error!", e );
    	}
    	catch(IllegalStateException e) {
    		throw new ExporterException( "Connection to target database was closed!", e );
    	}
        catch(final ConnectionException connEx)
        {
        	throw new ExporterException( "Couldn't connect to target!", connEx );
        }
        catch(final Exception e)
        {
            Logger.error(e, "An error occurred while connecting to target database");
            throw new ExporterException( "An error occurred while connecting to target database", e );
        }
    }

    /**
     * @throws ExporterException
     */
    private void handleBulkWriteErrors(final BulkWriteException e, final List batch, final SkipListener skipListener)
     throws ExporterException
    {
    	try {
	        final Optional<BulkWriteError> nonduplicate = e.getWriteErrors().stream()
	        		.filter( f -> !isIgnorableDuplicate(f) )
	        		.findFirst();
	        if( nonduplicate.isPresent() ) {
	            throw new ExporterException( nonduplicate.get().getMessage() );
	        }
	        else {
	            writeDocuments( e.getWriteErrors().stream().map( s -> ( DBObject ) batch.get( s.getIndex() ) ).collect( Collectors.toList() ), skipListener );
	        }
    	}
    	catch( Throwable ee ) {
    		throw new ExporterException( ee );
    	}
    }

	private boolean isIgnorableDuplicate( final BulkWriteError f ) {
		// 11000 is the duplicate-key error code. Duplicates on other unique indexes aren't
		// ignorable.
		if(f.getCode() != 11000) {
		    return false;
		}
		else {
			try {
				return "_id_".equals( parseDuplicateKeyIndex( f.getMessage() ) );
			}
			catch( Exception ex ) {
				Logger.debug( ex );
				return true;
			}
		}
	}

	/**
	 * Group 1 strips the optional "db.collection.$" prefix of the older message form, so both
	 * forms yield the bare index name. For example, "foo.bar.$_id_" gives "_id_".
	 */
	static String parseDuplicateKeyIndex( final String errorMessage ) {
		// error message pattern:
		// E11000 duplicate key error index: foo.bar.$_id_ dup key: { : "abcdef" }
		// E11000 duplicate key error collection: foo.bar index: _id_ dup key: { : "abcdef" }
		final Matcher matcher = Pattern.compile( ".* index: ([^.]+[.][^.]+[.][$]?)?(.*) dup key: \\{ .* \\}.*" ).matcher( errorMessage );
		if( !matcher.matches() )
			throw new IllegalArgumentException( String.format( "Could not parse error message: %s", errorMessage ) );
		return matcher.group( 2 );
	}

    /**
     * Removes all data from the MongoDB collection to which data should be written.
     */
    public void clearCollection()
    {
        collection.remove(new BasicDBObject());
    }

   /**
     * Checks whether collection to which objects should be written already exist.
     * @return  true if such collection exists. False otherwise.
     */
    private boolean collectionExists()
    {
        for(String aCollectionName : connection.getDatabase(databaseName).listCollectionNames())
        {
            if(aCollectionName.equalsIgnoreCase(collectionName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies non-existing indexes from source collection to target collection.
     */
    public void copyIndexes(final MongoClient sourceConnection, String sourceDatabaseName, String sourceCollectionName)
    {
        final DBCollection sourceCollection = sourceConnection.getDB(sourceDatabaseName).getCollection(sourceCollectionName);
        final DBCollection targetCollection = this.connection.getDB(this.databaseName).getCollection(this.collectionName);

        // Indexes are matched by name only; a source index whose name already exists on the target
        // is not created.
        Set existingIndexes = (Set) targetCollection.getIndexInfo().stream()
                .map(index -> index.get("name"))
                .collect(Collectors.toSet());
		Logger.debug("Already existing indexes: {0}", existingIndexes);

        List newIndexes = (List) sourceCollection.getIndexInfo().stream()
                .filter(index -> !existingIndexes.contains(index.get("name")))
                .collect(Collectors.toList());

        // Index version 2 for servers at 3.4 or later, 1 otherwise.
        int indexVersion = connection.isVersionAtLeast( 3, 4 ) ? 2 : 1;

        for(DBObject index: (List<DBObject>) newIndexes)
        {
            try {
                createIndex(targetCollection, index, indexVersion);
            } catch (Exception e) {
                // After one featureCompatibilityVersion failure, indexVersion stays 1 for every
                // remaining index too.
                if (e.getMessage().contains("featureCompatibilityVersion") && indexVersion > 1) {
					Logger.debug( e, "failed to create an index with version {0}, downgrading to version 1 and retrying", indexVersion );
                    indexVersion = 1;
                    createIndex(targetCollection, index, indexVersion);
                } else {
                    throw e;
                }
            }
        }
    }

    private void createIndex(final DBCollection collection, final DBObject index, final int indexVersion) {
        final IndexInfo indexInfo = buildIndexModel(index, indexVersion);
        // A null model means the key had no fields left; nothing is created.
        if (indexInfo != null) {
            collection.createIndex(DbObjectConverter.toDBObject(indexInfo.getFields2()), DbObjectConverter.toDBObject(indexInfo.getOptions()));
        }
    }

    private IndexInfo buildIndexModel(final DBObject extendedIndexInfo, final int indexVersion)
    {
        t3.utils.document.Document2 doc = DbObjectConverter.toDocument(extendedIndexInfo, "" );
        DocumentField keyData= doc.getField("key");
        DocumentField indexVersionField = doc.getField("v");
        // "v" is overwritten only when the source index declares it.
        if (indexVersionField != null) {
        	indexVersionField.setValue(new Integer(indexVersion));
        }

        if (doc.getField( "2dsphereIndexVersion" ) != null) {
            Object value = doc.getFieldValue( "2dsphereIndexVersion" );
            if (value instanceof Number) {
                int indexVersion2dSphere = ((Number) value).intValue();
                // Only version 3 is dropped; other 2dsphere versions are passed on unchanged.
                if (indexVersion2dSphere == 3) {
                    doc.removeField( "2dsphereIndexVersion" );
                }
            }
        }

        IndexInfo indexInfo = new IndexInfo();
        boolean indexIfaceBackground = true;
        if (keyData instanceof ArrayField2) {
            // This is the key's own field list, so the edits below change keyData in place.
            final List<DocumentField> fields = (ArrayList<DocumentField>) ((ArrayField2) keyData).getFields();
            if (fields.size() == 1) {
                if ("_id".equals(fields.get(0).getName())) {
                	// creating the _id index in the foreground since 3.3
                    indexIfaceBackground = !connection.isVersionAbove( 3, 3 );
                }
            }

            boolean isFtsx = false;
            for (int i = 0; i < fields.size(); i++) {
                final DocumentField field = fields.get(i);
                // A text index key stores _fts:"text" followed by _ftsx. It is rebuilt as one
                // "text" field per weight. For example, [_fts, _ftsx] with weights title, body
                // becomes [_fts, _ftsx, title, body]. Removing i, then i-1, leaves [title, body].
                if (field.getName().equals("_fts") &&
                        field.getValue().equals("text") ){
                    isFtsx = true;
                } else if (isFtsx && field.getName().equals("_ftsx")) {
                    //if weights field exists, need to create multiple ftsx fields foreach weight field
                    final DocumentField weights = doc.getField( "weights" );
                    if (weights instanceof ArrayField2) {
                        int li = 0;
						for ( final DocumentField weight : (List<DocumentField>) ((ArrayField2) weights).getFields() ) {
							final DocumentField ftsx = new DocumentField( keyData, weight.getName(), FieldType.STRING, "text" );
							fields.add( ++li + i, ftsx );
						}
                    }
                    //remove _ftsx field and the previous field, which is _fts
                    fields.remove(i);
                    fields.remove(i - 1);
                    break;
                }
            }

            if ( !keyData.hasChildren() )
            	return null;
            indexInfo.setFields( new Document2( (ArrayField2) keyData ) );
        }

        // The key and "ns" are removed so the remaining document can serve as the index options.
        if (keyData != null)
        	doc.detachField(keyData);
        doc.removeField("ns");
        indexInfo.setOptions(doc);
        indexInfo.setBackground(indexIfaceBackground);

        Serializer serializer = SerializerFactory.getSerializer();
        Logger.debug( "creating index: {0}", serializer.serialize(doc) );
        return indexInfo;
    }

    /**
     * Called only with documents that hit an _id duplicate; the policy decides their fate.
     */
    private void writeDocuments(final List documents, final SkipListener skipListener ) throws ExporterException
    {
		if( documents.isEmpty() ) return;

    	if( duplicateKeyPolicy == InsertionMode.ABORT ) {
        	// ABORT reports only the first clashing _id.
        	final String message = "The target collection already contains object with _id:\n" +
        			((DBObject) documents.get( 0 )).get("_id").toString();
        	throw new ExporterException( message, null );
        }

    	if( duplicateKeyPolicy != InsertionMode.OVERWRITE_EXISTING && duplicateKeyPolicy == InsertionMode.SKIP ) {
    		skipListener.documentsSkipped( documents.size() );
    		return;
    	}

    	// if the insertion mode is INSERT_WITH_NEW_ID_ON_CLASH with the bulk write operation failure, this causes _id_ duplicates
    	// so we first reset the _id field to a new value
    	if( duplicateKeyPolicy == InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH )
    		documents.forEach( (Consumer<DBObject>) o -> {
    			o.put( "_id", generateId() );
    		} );

    	// the clashing documents are replaced or re-inserted with an unordered bulk operation
    	final BulkWriteOperation bulkWriteOperation = collection.initializeUnorderedBulkOperation();

    	if( duplicateKeyPolicy == InsertionMode.OVERWRITE_EXISTING )
			documents.forEach( (Consumer<DBObject>) d -> {
				bulkWriteOperation.find( new BasicDBObject( "_id", d.get( "_id" ) ) )
					.replaceOne( d );
			} );
    	else if( duplicateKeyPolicy == InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH )
			documents.forEach( (Consumer<DBObject>) d -> {
				bulkWriteOperation.insert( d );
			} );

    	try {
			bulkWriteOperation
					.execute( WriteConcern.ACKNOWLEDGED );
		} catch( Throwable e ) {
			throw new ExporterException( e );
		}
    }

    @Override
	public void writeDocument(final Document2 document, DBObject object, final SkipListener skipListener)
    {
    	// check if we have completed writes pending
    	for( final Iterator i = pendingWrites.iterator(); i.hasNext(); ) {
    		final CompletableFuture f = (CompletableFuture) i.next();
    		if( f.isDone() ) {
    			i.remove();
    			awaitFuture( f );
    		}
    	}

		// if insertion mode is always insert with new id, or the document has no _id, generate a new id
		if( duplicateKeyPolicy == InsertionMode.ALWAYS_INSERT_WITH_NEW_ID || !object.containsField( "_id" ) )
			object.put( "_id", generateId() );

		// bson null type is referred as NULL, either because it is null or undefined in source
		// null _id is considered a non-copyable document, so skip it
		if( object.containsField( "_id" ) && object.get( "_id" ) == null ) {
			skipListener.documentSkipped();
			return;
		}

		// Copying yields a non-partial object before it is queued.
		if( object.isPartialObject() && object instanceof BasicDBObject )
			object = new BasicDBObject( (BasicDBObject) object );

    	pendingWrites.add( queueDocument( object, skipListener ) );
    }

	private Object generateId() {
		// The id type comes from application settings; unlisted types fall back to a plain
		// ObjectId.
		switch( AppSettings.getInstance().getIdType() ) {
			case STRING_OBJECT_ID: return new ObjectId().toString();
			case STRING_UUID: return UUID.randomUUID().toString();
			case UUID: return UUID.randomUUID();
			default:
				return new ObjectId();
		}
	}

    /**
     * Returns a completed future unless a full batch was submitted. The current document is always
     * added after the check, so it starts the next batch rather than joining the one sent.
     */
    private CompletableFuture queueDocument(final DBObject document, final SkipListener skipListener) {
    	final int batchSize = 1000;
    	final int batchMaxSize = 8 * 1024 * 1024;
    	CompletableFuture future = CompletableFuture.completedFuture( null );
    	int docSize;
		try {
			docSize = encoder.encode( document ).length;
		} catch( IllegalArgumentException e ) {
			// A document that can't be encoded is counted as 16 MiB. This exceeds the 8 MiB limit,
			// so it closes the pending batch and the next document will close its own.
			docSize = 16 * 1024 * 1024;
			// the above library exception also invalidates the encoder, so need to reset it, or recreate it if that fails
			try {
				encoder.done();
			}
			catch (Throwable t) {
				// done throws exception sometimes
				encoder = createEncoder();
			}
		}
    	// Limits are 1000 documents or 8 MiB. With 7 MiB pending and a 2 MiB document, the 7 MiB
    	// is sent first. An empty batch is never sent, so one oversized document still gets
    	// queued.
    	if( (pendingDocuments.size() >= batchSize
    			|| pendingBytes + docSize > batchMaxSize) && !pendingDocuments.isEmpty() )
    	{
    		final ArrayList documents = pendingDocuments;
    		this.pendingDocuments = new ArrayList();
    		pendingBytes = 0;
    		final Runnable bulkWriteTask = () -> {
    			final BulkWriteOperation bulkWriteOperation = collection.initializeUnorderedBulkOperation();
    			documents.forEach( (Consumer<DBObject>) bulkWriteOperation::insert );
    			Logger.debug( "Submitting bulkWrite operation" );
    			try {
    				bulkWriteOperation.execute( WriteConcern.ACKNOWLEDGED );
       			}
    			catch( ExporterException eex ) {
    				throw eex;
    			}
    			catch( BulkWriteException e ) {
    				handleBulkWriteErrors( e, documents, skipListener );
    			}
    			catch(MongoSocketException e) {
    				throw new ExporterException( "Connection error to target database!", e );
    			}
    			catch(MongoException e) {
    				throw new ExporterException( "Target database error!", e );
    			}
    			catch(IllegalStateException e) {
    				throw new ExporterException( "Connection to target database was closed!", e );
    			}
    			catch(Exception e)
    			{
    				throw new ExporterException( "An error occurred while writing to target database", e );
    			}
    		};
			future = CompletableFuture.runAsync( bulkWriteTask, executor );
    	}

    	pendingDocuments.add( document );
    	pendingBytes += docSize;
    	return future;
    }

    @Override
	public void flush(final SkipListener skipListener) throws ExporterException {
		// All background batches must finish before the remainder is written on the caller's
		// thread.
		pendingWrites.forEach( (Consumer<CompletableFuture>) DocumentExporterToCollection::awaitFuture );
		if( !pendingDocuments.isEmpty() ) {
			final BulkWriteOperation bulkWriteOperation = collection.initializeUnorderedBulkOperation();
			pendingDocuments.forEach( (Consumer<DBObject>) bulkWriteOperation::insert );
			try {
				bulkWriteOperation.execute( WriteConcern.ACKNOWLEDGED );
			}
			catch( ExporterException eex ) {
				throw eex;
			}
			catch( BulkWriteException e ) {
				handleBulkWriteErrors( e, pendingDocuments, skipListener );
			}
			catch(MongoSocketException e) {
				throw new ExporterException( "Connection error to target database!", e );
			}
			catch(MongoException e) {
				throw new ExporterException( "Target database error!", e );
			}
			catch(IllegalStateException e) {
				throw new ExporterException( "Connection to target database was closed!", e );
			}
			catch(Exception e)
			{
				throw new ExporterException( "An error occurred while writing to target database", e );
			}
			finally
			{
				// Cleared even on failure, so a later flush doesn't resend the same documents.
				pendingDocuments.clear();
				pendingBytes = 0;
			}
		}
	}

    @Override
	public void close()
    {
    	// Closing happens before detaching. A provider-supplied connection is never closed here,
    	// because those constructors pass false.
    	executor.shutdown();
    	if( closeConnectionOnClose )
    	{
    		Logger.debug( "DocumentExporterToCollection: closing target connection" );
    		this.connection.close();
    	}
		if( this.ownsConnection && this.connectionProvider != null )
			this.connectionProvider.detach();
    }

    private static void awaitFuture( final CompletableFuture f ) throws ExporterException {
    	try {
    		f.join();
        } catch( final CancellationException e ) {
            throw new ExporterException( "Operation cancelled", e );
        } catch( final CompletionException e ) {
            final Throwable cause = e.getCause();
            // Unwrapped so the caller sees the task's own ExporterException, not a
            // CompletionException around it.
            if( cause instanceof ExporterException ) throw ( ExporterException ) cause;
            throw new ExporterException( cause != null ? cause : e );
        }
    	catch( ExporterException eex )
    	{
    		throw eex;
    	}
    	catch( Throwable t ) {
    		throw new ExporterException( t );
    	}
    }

}
