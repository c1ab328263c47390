// Stand-in for the buffer cursor that WebSocket masking walks: okio's own unsafe cursor.
package io

typealias BufferCursor = okio.Buffer.UnsafeCursor
