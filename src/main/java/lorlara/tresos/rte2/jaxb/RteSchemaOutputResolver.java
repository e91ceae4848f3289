package lorlara.tresos.rte2.jaxb;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

public class RteSchemaOutputResolver extends SchemaOutputResolver {
	private final File schemaFile;
	
	public RteSchemaOutputResolver(File schemaFile) {
		this.schemaFile = schemaFile;
	}

	@Override
	public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
		// every schema is written to the same file, regardless of its namespace
		schemaFile.createNewFile();
		return new StreamResult(schemaFile);
	}
}
