(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function send(handlerName, data, responseCallback) {
        var callbackId = null;
        if (responseCallback) {
            callbackId = 'js_cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
        }
        var message = data === undefined || data === null ? null
            : (typeof data === 'string' ? data : JSON.stringify(data));
        _WebViewJavascriptBridge._handleMessageFromJs(message, null, null, callbackId, handlerName);
    }

    function _handleMessageFromJava(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var respond = null;
        if (message.callbackId) {
            var callbackId = message.callbackId;
            respond = function (responseData) {
                var text = typeof responseData === 'string' ? responseData : JSON.stringify(responseData);
                _WebViewJavascriptBridge._handleMessageFromJs(null, callbackId, text, null, null);
            };
        }
        var handler = message.handlerName ? handlers[message.handlerName] : window.WebViewJavascriptBridge._messageHandler;
        if (handler) {
            handler(message.data, respond);
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            window.WebViewJavascriptBridge._messageHandler = messageHandler;
        },
        send: function (data, responseCallback) {
            send(null, data, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            send(handlerName, data, responseCallback);
        },
        _handleMessageFromJava: _handleMessageFromJava
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
