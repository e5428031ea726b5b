/*
 * Bridge between a module page and the app's services.
 *
 * ModuleBridge.call(service, action, params, handlers) loads
 *   module-service://<service>/<action>?callback=<id>&params=<JSON>
 * in a hidden frame; the app's ModuleWebClient takes that request, acknowledges it with
 * fireAck(id) and answers with fireCallback(id, status, data), status being "success",
 * "failure", "start", "event" or "finish". handlers may hold a function per status and "ack".
 */
var ModuleBridge = (function () {
    var callbacks = {};
    var nextId = 1;

    function call(service, action, params, handlers) {
        var id = String(nextId++);
        callbacks[id] = handlers || {};
        var url = 'module-service://' + encodeURIComponent(service) + '/' + encodeURIComponent(action) +
            '?callback=' + id + '&params=' + encodeURIComponent(JSON.stringify(params || {}));
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = url;
        document.documentElement.appendChild(frame);
        setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
        return id;
    }

    function fireCallback(id, status, data) {
        var handlers = callbacks[id];
        if (!handlers) {
            return;
        }
        if (typeof handlers[status] === 'function') {
            handlers[status](data);
        }
        // one-shot calls end with success or failure, registrations with finish
        if (status === 'success' || status === 'failure' || status === 'finish') {
            delete callbacks[id];
        }
    }

    function fireAck(id) {
        var handlers = callbacks[id];
        if (handlers && typeof handlers.ack === 'function') {
            handlers.ack();
        }
    }

    return { call: call, fireCallback: fireCallback, fireAck: fireAck };
})();
