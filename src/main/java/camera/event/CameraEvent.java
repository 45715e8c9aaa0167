package camera.event;

/**
 * Asks the recording screen to set its camera up again.
 */
public final class CameraEvent {
}
