/*
 * Protocol choices. CronetMediaEngine picks engine settings by ordinal, so their order matters.
 */
package app.cronet;

public enum HttpProtocol {
    HTTP3,
    HTTP2
}
