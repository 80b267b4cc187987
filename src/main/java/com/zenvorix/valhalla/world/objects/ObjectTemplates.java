/*
 * Builds fixed prototype objects once, in a static initialiser, and exposes them through lookup
 * maps keyed by short ids. Three WeaponObject templates are configured first. Three Projectile
 * templates then copy size, sprite id, speed, cooldown, knockback and power from those weapons'
 * bullet settings, and one Explosion template is derived from the crate and tnt templates.
 * tilesById and templatesById key the weapons by their icon ids, blocksById keys the projectiles
 * by their sprite ids, and projectilesById keys the Explosion by its icon id. The maps hold the
 * shared template instances themselves.
 */
package com.zenvorix.valhalla.world.objects;

import com.zenvorix.valhalla.world.objects.projectile.Projectile;
import com.zenvorix.valhalla.world.objects.weapons.WeaponObject;
import com.zenvorix.valhalla.world.objects.server.ServerObject;

import java.util.HashMap;
import java.util.Map;

public final class ObjectTemplates {
    /**
     * Created at declaration; the static block below configures it before anything reads its
     * bullet settings.
     */
    private static final WeaponObject tileTemplate = new WeaponObject();
    private static final WeaponObject crateTemplate;
    private static final WeaponObject mineTemplate;
    public static final Coin coin;
    public static final Creature creature;
    private static final Projectile blockTemplate;
    private static final Projectile ladderTemplate;
    private static final Projectile tntTemplate;
    private static final Explosion rocketTemplate;
    public static final Map<Short, WeaponObject> tilesById;
    public static final Map<Short, Projectile> blocksById;
    public static final Map<Short, Explosion> projectilesById;
    public static final Map<Short, WorldObject> templatesById;

    static {
        tileTemplate.setRange(2000.0F);
        tileTemplate.bulletSpeed = 5.0F;
        tileTemplate.bulletSpriteId = 39;
        tileTemplate.fireRate = 1.0F;
        tileTemplate.reloadTime = 0.5F;
        tileTemplate.setBulletSize(0.3125F, 0.125F);
        tileTemplate.setIconId((short) 1);
        tileTemplate.setSize(1.875F, 0.625F);
        tileTemplate.bulletPower = 0.0F;
        tileTemplate.bulletCooldown = 0.0F;
        tileTemplate.bulletKnockback = 0.0F;
        crateTemplate = new WeaponObject();
        crateTemplate.setRange(300.0F);
        crateTemplate.bulletSpeed = 4.0F;
        crateTemplate.bulletSpriteId = 41;
        crateTemplate.fireRate = 1;
        crateTemplate.reloadTime = 0.5F;
        crateTemplate.setBulletSize(0.9375F, 0.625F);
        crateTemplate.setIconId((short) 3);
        crateTemplate.setSize(1.875F, 0.625F);
        crateTemplate.bulletPower = 0.25F;
        crateTemplate.bulletCooldown = (float) 60;
        crateTemplate.bulletKnockback = 0.1F;
        mineTemplate = new WeaponObject();
        mineTemplate.setRange(300.0F);
        mineTemplate.bulletSpeed = 10;
        mineTemplate.bulletSpriteId = 40;
        mineTemplate.fireRate = 3;
        // Only mineTemplate sets spread here; the other weapons keep whatever WeaponObject starts
        // spread at.
        mineTemplate.spread = 0.1F;
        mineTemplate.reloadTime = 0.5F;
        mineTemplate.setBulletSize(0.3125F, 0.125F);
        mineTemplate.setIconId((short) 2);
        mineTemplate.setSize(1.875F, 0.625F);
        mineTemplate.bulletPower = 0.0F;
        mineTemplate.bulletCooldown = 0.0F;
        mineTemplate.bulletKnockback = 0.0F;
        coin = new Coin();
        coin.setSize(0.625F, 1.25F);
        coin.value = 50;
        coin.setIconId((short) 19);
        creature = new Creature();
        creature.walkSpeed = 20f;
        // health is set to the same 20 that Creature already uses as its field default.
        creature.health = 20;
        creature.jumpPower = 5;
        creature.setIconId((short) 6);
        // This size equals the fixed size that Creature.place assigns.
        creature.setSize(0.625F, 0.625F);
        // Projectile templates copy their settings from the weapon templates, so those weapons must be
        // fully set up above first. The sprite id 39 here matches the blocksById key.
        blockTemplate = new Projectile();
        blockTemplate.setSize(tileTemplate.bulletSize.x, tileTemplate.bulletSize.y);
        blockTemplate.setSpriteId(tileTemplate.bulletSpriteId);
        blockTemplate.speed = tileTemplate.bulletSpeed;
        blockTemplate.cooldown = tileTemplate.bulletCooldown;
        blockTemplate.knockback = tileTemplate.bulletKnockback;
        blockTemplate.power = tileTemplate.bulletPower;
        ladderTemplate = new Projectile();
        ladderTemplate.setSize(mineTemplate.bulletSize.x, mineTemplate.bulletSize.y);
        ladderTemplate.setSpriteId(mineTemplate.bulletSpriteId);
        ladderTemplate.speed = mineTemplate.bulletSpeed;
        ladderTemplate.cooldown = mineTemplate.bulletCooldown;
        ladderTemplate.knockback = mineTemplate.bulletKnockback;
        ladderTemplate.power = mineTemplate.bulletPower;
        tntTemplate = new Projectile();
        tntTemplate.setSize(crateTemplate.bulletSize.x, crateTemplate.bulletSize.y);
        tntTemplate.setSpriteId(crateTemplate.bulletSpriteId);
        tntTemplate.speed = crateTemplate.bulletSpeed;
        tntTemplate.cooldown = crateTemplate.bulletCooldown;
        tntTemplate.knockback = crateTemplate.bulletKnockback;
        tntTemplate.power = crateTemplate.bulletPower;
        // rocketTemplate takes its values from other templates: power is the crate bullet speed 4,
        // drag is the tnt cooldown 60, gravity is the tnt power 0.25, and maxDistance is the tnt
        // knockback, about 0.1.
        rocketTemplate = new Explosion();
        rocketTemplate.power = crateTemplate.bulletSpeed;
        rocketTemplate.setIconId((short) 42);
        rocketTemplate.drag = tntTemplate.cooldown;
        rocketTemplate.gravity = tntTemplate.power;
        rocketTemplate.maxDistance = tntTemplate.knockback;
        // The size is drag times 0.0625, so 60 gives a 3.75 by 3.75 square; this line must come
        // after drag is assigned.
        float rocketSize = (float) (rocketTemplate.drag * 0.0625D);
        rocketTemplate.setSize(rocketSize, rocketSize);
        // tilesById keys equal each weapon's icon id set above: 1, 3 and 2.
        tilesById = new HashMap<>();
        tilesById.put((short) 1, tileTemplate);
        tilesById.put((short) 3, crateTemplate);
        tilesById.put((short) 2, mineTemplate);
        blocksById = new HashMap<>();
        blocksById.put((short) 39, blockTemplate);
        blocksById.put((short) 40, ladderTemplate);
        blocksById.put((short) 41, tntTemplate);
        projectilesById = new HashMap<>();
        // Key 42 equals the icon id set on rocketTemplate.
        projectilesById.put((short) 42, rocketTemplate);
        // One ServerObject, given only a size, is stored under both 47 and 44. Both keys return
        // the same object, so a change made through one key shows through the other.
        ServerObject serverTemplate = new ServerObject();
        serverTemplate.setSize(1.875F, 1.875F);
        templatesById = new HashMap<>();
        // These keys equal the icon ids set on coin, creature and the three weapons above.
        templatesById.put((short) 19, coin);
        templatesById.put((short) 6, creature);
        templatesById.put((short) 1, tileTemplate);
        templatesById.put((short) 2, mineTemplate);
        templatesById.put((short) 3, crateTemplate);
        templatesById.put((short) 47, serverTemplate);
        templatesById.put((short) 44, serverTemplate);
    }
}
