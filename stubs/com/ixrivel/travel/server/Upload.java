/*
 * Part of the backend replacement (see BackendServer): one file part of a multipart request.
 */
package com.ixrivel.travel.server;

final class Upload {

    final String name;
    final String fileName;
    final String contentType;
    final byte[] bytes;

    Upload(String name, String fileName, String contentType, byte[] bytes) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.bytes = bytes;
    }
}
