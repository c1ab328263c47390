// Stand-in for the WebSocket that failure callbacks name: OkHttp's own WebSocket.
package websocket

typealias SocketSession = okhttp3.WebSocket
