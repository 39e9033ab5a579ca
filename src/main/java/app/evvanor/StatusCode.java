package app.evvanor;

import app.extractor.ContainerExtractor;

/**
 * The extractor that CodecDispatcher.getComponents offers.
 */
public final class StatusCode implements ContainerExtractor {
}
