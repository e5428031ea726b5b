/*
 * Shared part of the module pages: reads the module's config, follows its lifecycle and its
 * gateway, shows their state, and sends what the page's controls ask for.
 */
var Module = (function () {
    var config = {};
    var gateway = {};
    var running = false;

    function $(id) { return document.getElementById(id); }

    function show(id, text) {
        var el = $(id);
        if (el) { el.textContent = text; }
    }

    function colour(rgba, fallback) {
        // the panel gives colours as "r,g,b,a" with a from 0 to 255
        if (!rgba) { return fallback; }
        var p = String(rgba).split(',');
        if (p.length !== 4) { return String(rgba); }
        return 'rgba(' + p[0] + ',' + p[1] + ',' + p[2] + ',' + (p[3] / 255) + ')';
    }

    function applyConfig(c) {
        config = c || {};
        if (config.name) { show('name', config.name); }
        document.body.style.color = colour(config.textColor, '#ffffff');
        if (config.fontSize) { document.body.style.fontSize = config.fontSize + 'px'; }
        if (String(config.showBackground) !== 'false') {
            document.body.style.background = colour(config.backgroundColor, 'rgba(40,40,40,0.8)');
        }
    }

    function bytesToText(data) {
        if (!data || !data.length) { return ''; }
        if (typeof data === 'string') { return data; }
        var s = '';
        for (var i = 0; i < data.length; i++) { s += String.fromCharCode(data[i]); }
        return s;
    }

    function textToBytes(text) {
        var bytes = [];
        for (var i = 0; i < text.length; i++) { bytes.push(text.charCodeAt(i) & 0xff); }
        return bytes;
    }

    /*
     * Sends a request to a gateway that takes requests rather than bytes (the thermostat cloud,
     * the light bridge): data is the request, method its HTTP method, extraParams what the gateway
     * adds to it. The modules of these gateways' vendors (Honeywell, Philips) have a conductor,
     * whose sendToDevice hands the request to the gateway as it is.
     */
    function request(data, method, extraParams) {
        show('sent', method + ' ' + data);
        ModuleBridge.call('gateway', 'sendToDevice', { data: data, method: method, extraParams: extraParams }, {
            failure: function () { show('status', 'not sent'); }
        });
    }

    /*
     * The light-bridge state for a light command: ON, OFF, or LEVEL with a level of 0 to 100.
     */
    function lightState(command) {
        var p = command.split(' ');
        if (p[0] === 'LEVEL') { return { on: p[1] > 0, bri: Math.round(p[1] * 254 / 100) }; }
        return p[0] === 'ON' || p[0] === 'OFF' ? { on: p[0] === 'ON' } : null;
    }

    /*
     * Sends a command to the module's device: the command word and the module's own address,
     * e.g. "ON 12\r". Modules of a conductor vendor hand it to their conductor page. A light of
     * vendor Philips is set on its bridge instead: the state of its light (config key id) for the
     * bridge's user.
     */
    function send(command) {
        var state = config.vendor === 'Philips' ? lightState(command) : null;
        if (state) {
            request('api/' + gateway.username + '/lights/' + config.id + '/state?' + JSON.stringify(state), 'PUT');
            return;
        }
        var id = config.automationId || config.address || config.nodeId || config.loadNumber || config.deviceId || '';
        var text = command + (id !== '' ? ' ' + id : '') + '\r';
        show('sent', command);
        ModuleBridge.call('gateway', 'send', { data: textToBytes(text) }, {
            failure: function () { show('status', 'not sent'); }
        });
    }

    function onData(data) {
        var text = bytesToText(data && data.data);
        if (text) { show('value', text.trim()); }
        if (Module.onData) { Module.onData(text, data); }
    }

    function start(options) {
        options = options || {};
        ModuleBridge.call('config', 'getModuleConfig', {}, {
            success: function (c) { applyConfig(c); if (options.onConfig) { options.onConfig(config); } }
        });
        ModuleBridge.call('lifecycle', 'registerLifecycleCallback', {}, {
            start: function (e) { running = !(e && e.type === 'stop'); show('state', running ? 'running' : 'stopped'); },
            event: function (e) {
                running = e.type === 'start';
                show('state', running ? 'running' : 'stopped');
                if (running && options.onStart) { options.onStart(); }
            }
        });
        if (options.gateway !== false) {
            ModuleBridge.call('gateway', 'getInfo', {}, {
                success: function (info) {
                    gateway = info || {};
                    if (options.onGateway) { options.onGateway(gateway); }
                    show('status', info && info.connectionStatus ? info.connectionStatus : 'no gateway');
                },
                failure: function () { show('status', 'no gateway'); }
            });
            ModuleBridge.call('gateway', 'registerReceiveCallback', {}, { start: onData, event: onData });
        }
    }

    /*
     * Wires every element with a data-command attribute to send that command.
     */
    function bindControls() {
        var controls = document.querySelectorAll('[data-command]');
        for (var i = 0; i < controls.length; i++) {
            (function (el) {
                var type = el.tagName === 'INPUT' ? 'change' : 'click';
                el.addEventListener(type, function () {
                    send(el.getAttribute('data-command') + (el.tagName === 'INPUT' ? ' ' + el.value : ''));
                });
            })(controls[i]);
        }
    }

    return {
        start: start, send: send, request: request, bindControls: bindControls, show: show,
        config: function () { return config; }, onData: null
    };
})();
