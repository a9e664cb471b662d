/*
 * Adapts an export target and sink pair to the exporter contract: open opens the sink and then
 * attaches the target to it, writeDocument passes each Document2 to the target, and close shuts
 * the target before the sink. Every failure is rethrown as an ExporterException naming the parts
 * involved. When a step fails after the sink is open, the sink is closed quietly first so it is
 * not left open.
 */
package t3.utils.collectionexport;

import com.mongodb.DBObject;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import t3.utils.data.exporter.collectionexport.target.ExportTarget;
import t3.utils.data.exporter.collectionexport.sink.ExportSink;
import t3.utils.document.Document2;
import t3.utils.tools.dump.ExporterException;

/** A document exporter that writes documents through an export target into an export sink. */
public final class ConnectedDocumentExporter implements DocumentExporter {

	private final ExportTarget target;
	private final ExportSink sink;

	public ConnectedDocumentExporter( final ExportTarget target, final ExportSink sink ) {
		this.target = target;
		this.sink = sink;
	}

	@Override
	public void open() {
		try {
			sink.open();
		}
		catch( Throwable e ) {
			final String message = "Couldn't open " + sink.getDisplayString();
			throw new ExporterException( message, e );
		}
		try {
			// The sink is already open here, so a failed attach must close it before rethrowing.
			target.attach( sink );
		}
		catch( Throwable e ) {
			IOUtils.closeQuietly( sink );
			final String message = "Couldn't open " + target.getDisplayString() + " for " + sink.getDisplayString();
			throw new ExporterException( message, e );
		}
	}

	/**
	 * The target is closed before its sink. If closing the target fails, the sink is closed
	 * quietly and the exception is thrown.
	 */
	@Override
	public void close() {
		try {
			target.close();
		}
		catch( IOException e ) {
			// Closing the sink quietly keeps it from staying open when the target fails, and the
			// target's error is the one reported.
			IOUtils.closeQuietly( sink );
			throw new ExporterException( "Couldn't properly close " + target.getDisplayString() + " for " + sink.getDisplayString(), e );
		}

		try {
			sink.close();
		}
		catch( IOException e ) {
			throw new ExporterException( "Couldn't properly close " + sink.getDisplayString(), e );
		}
	}

	@Override
	public void writeDocument( final Document2 documentToWrite, final DBObject dbObject, final SkipListener skipListener ) throws ExporterException {
		try {
			// Only the Document2 reaches the target, and the DBObject and skip listener take no
			// part in the write.
			target.write( documentToWrite );
		} catch( IOException e ) {
			final String message = "Couldn't write to " + target.getDisplayString() + " for " + sink.getDisplayString();
			throw new ExporterException( message, e );
		}
	}

	@Override
	public String getDescription() {
		// The description comes from the target alone, not from the sink.
		return target.getDescription();
	}
}
