// Stand-in for the Baidu Navi SDK (no registry serves it): the map engine's controller (no map engine here: nothing to control).
package com.baidu.nplatform.comapi.map;

public class MapController {
}
