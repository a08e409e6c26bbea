/*
 * Empty marker type that the message builders' constructors accept as an argument and then ignore.
 */
package ellavio.probes.v1;

public class ProbeService$1 {
}
