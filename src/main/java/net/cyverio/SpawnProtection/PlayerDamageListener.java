/*
 * Blocks player-versus-player damage while either side is under spawn protection. Only hits from a
 * player directly, or from a projectile a player shot, are considered; any other damager or a
 * non-player victim leaves the event untouched. When a hit is cancelled, the projectile is
 * removed, an arrow or snowball is handed back to the shooter, and the attacker is told whether
 * the victim or they themselves are protected.
 */
package net.cyverio.SpawnProtection;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

public class PlayerDamageListener implements Listener {

    /**
     * Single-item stacks handed back to a shooter whose arrow or snowball was stopped; other
     * projectile types are removed without a refund.
     */
    private final static ItemStack arrow = new MaterialData(Material.ARROW).toItemStack(1);
    private final static ItemStack snowball = new MaterialData(Material.SNOW_BALL).toItemStack(1);

    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        Player p = (Player) event.getEntity();
        Projectile projectile = null;
        Player d;

        if (event.getDamager() instanceof Player) {
            d = (Player) event.getDamager();
        } else if (event.getDamager() instanceof Projectile && ((Projectile) event.getDamager()).getShooter() instanceof Player) {
            projectile = (Projectile) event.getDamager();
            d = (Player) projectile.getShooter();
        } else {
            return;
        }

        // The victim is checked first, so when both players are protected the attacker gets the
        // victim message.
        if (SpawnProtection.isProtected(p.getUniqueId())) {
            event.setCancelled(true);
            if (projectile != null) {
                projectile.remove();
                if (projectile instanceof Arrow) {
                    d.getInventory().addItem(arrow);
                } else if (projectile instanceof Snowball) {
                    d.getInventory().addItem(snowball);
                }
            }
            d.sendMessage(SpawnProtection.getLang("playerIsProtected"));
        } else if (SpawnProtection.isProtected(d.getUniqueId())) {
            event.setCancelled(true);
            if (projectile != null) {
                projectile.remove();
                if (projectile instanceof Arrow) {
                    d.getInventory().addItem(arrow);
                } else if (projectile instanceof Snowball) {
                    d.getInventory().addItem(snowball);
                }
            }
            d.sendMessage(SpawnProtection.getLang("youAreProtected"));
        }
    }
}
