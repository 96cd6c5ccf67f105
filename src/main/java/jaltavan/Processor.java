/*
 * Contract for frame processors that expose stop and reset operations.
 */
package jaltavan;

public interface Processor {

    void stop();

    void reset();

}
