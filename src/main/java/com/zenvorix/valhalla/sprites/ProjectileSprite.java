/*
 * Pairs a projectile's texture region and folder name with the Projectile holding its stats, as
 * built by ProjectileLoader.
 */
package com.zenvorix.valhalla.sprites;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zenvorix.valhalla.world.objects.projectile.Projectile;

public final class ProjectileSprite {

	public ProjectileSprite(TextureRegion region, String name, Projectile proj)
	{
		this.region = region;
		this.name = name;
		this.stats = proj;
	}
	
	public TextureRegion region;
	private String name;
	public Projectile stats;
}
