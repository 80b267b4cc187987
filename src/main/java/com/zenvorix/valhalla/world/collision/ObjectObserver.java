package com.zenvorix.valhalla.world.collision;

import com.zenvorix.valhalla.world.objects.Player2;

/**
 * 地图上实体对象发生变化时的观察者
 */
public interface ObjectObserver {
    /**
     *  实体变化时触发该接口
     * @param object 发生变化的玩家
     */
    void onObjectChanged(Player2 object);
}
