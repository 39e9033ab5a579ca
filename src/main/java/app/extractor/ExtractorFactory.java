package app.extractor;

/**
 * Makes a new set of extractors for each use.
 */
public interface ExtractorFactory {
    ContainerExtractor[] getComponents();
}
