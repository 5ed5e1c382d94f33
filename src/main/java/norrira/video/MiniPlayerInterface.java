package norrira.video;

/**
 * Named by VideoMiniPlayer's "implements". Callers use VideoMiniPlayer itself, never this type, so
 * it declares no methods.
 */
public interface MiniPlayerInterface {
}
