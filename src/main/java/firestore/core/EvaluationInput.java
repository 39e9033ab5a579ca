package firestore.core;

/**
 * What an expression function is evaluated on. The functions here hand it on to their params and
 * read nothing of it themselves.
 */
public interface EvaluationInput {
}
