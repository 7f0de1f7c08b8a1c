/*
 * Loads three sound effects and the title music as media players, then starts and stops them on
 * demand. For each effect, init tries an AMR resource first and falls back to a MIDI one. The
 * title music is MIDI only. Every play or stop call first checks a device capability flag and the
 * matching user toggle. Media exceptions are either swallowed or appended to MenuScreen.debug,
 * never thrown. init must run before the play methods; otherwise the null players throw inside the
 * try and are only logged.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class HALEffects
{
    /**
     * User toggles. An effect runs only when both its toggle and the matching has* capability flag
     * are true.
     */
    static boolean light = true;
    static boolean vibra = true;
    static boolean bgmusic = true;
    static boolean backlight = true;

    static boolean sound = true;

    /**
     * Slots 0 to 2 hold sound1 to sound3. A slot stays null when both of its formats fail to load.
     */
    private static Player[] sounds = new Player[3];
    private static Player titleMusic;

    /**
     * Device capability flags. Of these, only hasSound starts true, so by default only the sounds
     * and the title music pass their guards.
     */
    static boolean hasSound = true;
    static boolean hasLighteffects = false;
    static boolean hasBacklight = false;
    static boolean hasVibra = false;
    static boolean hasBGMusic = false;

    static void init()
    {
        try
        {
            // Realizing at load time surfaces a missing or unplayable resource here, where the
            // MIDI fallback can catch it.
            InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/sound1.amr");
            sounds[0] = Manager.createPlayer(is, "audio/amr");
            sounds[0].realize();
        }
        catch (Exception e)
        {
            try
            {
                MenuScreen.debug += "Effects.init1: " + e + "\n";
                InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/sound1.mid");
                sounds[0] = Manager.createPlayer(is, "audio/midi");
                sounds[0].realize();
            }
            catch (Exception ex)
            {
                MenuScreen.debug += "Effects.init: " + ex + "\n";
            }
        }

        try
        {
            InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/sound2.amr");
            sounds[1] = Manager.createPlayer(is, "audio/amr");
            sounds[1].realize();
        }
        catch (Exception e)
        {
            try
            {
                MenuScreen.debug += "Effects.init1: " + e + "\n";
                InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/sound2.mid");
                sounds[1] = Manager.createPlayer(is, "audio/midi");
                sounds[1].realize();
            }
            catch (Exception ex)
            {
                MenuScreen.debug += "Effects.init: " + ex + "\n";
            }
        }

        try
        {
            InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/sound3.amr");
            sounds[2] = Manager.createPlayer(is, "audio/amr");
            sounds[2].realize();
        }
        catch (Exception e)
        {
            try
            {
                InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/sound3.mid");
                sounds[2] = Manager.createPlayer(is, "audio/midi");
                sounds[2].realize();
            }
            catch (Exception ex)
            {
                MenuScreen.debug += "Effects.init: " + ex + "\n";
            }
        }

        try
        {
            InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/title.mid");
            titleMusic = Manager.createPlayer(is, "audio/midi");
            titleMusic.realize();
        }
        catch (Exception ex)
        {
            MenuScreen.debug += "Effects.init: " + ex;
        }
    }

    static void lightEffect(int l)
    {
        if (hasLighteffects && light)
        {
        }
    }

    static void playBGMusic(int l)
    {
        if (hasBGMusic && bgmusic)
        {
        }
    }

    /**
     * index must be 0 to 2. Any other value, or a slot that failed to load, throws inside the try
     * and is logged instead of played.
     */
    static void playSound(int index)
    {
        if (hasSound && sound)
        {
            try
            {
                sounds[index].start();
            }
            catch (Exception e)
            {
                MenuScreen.debug += "Effects.play: " + e;
            }
        }
    }

    static void playTitleMusic(int l)
    {
        // Title music is gated by the sound flags, not the bgmusic ones.
        if (hasSound && sound)
        {
            try
            {
                titleMusic.start();
            }
            catch (Exception e)
            {
                MenuScreen.debug += "Effects.playtitle: " + e;
            }
        }
    }

    static void setBackLight(boolean on)
    {
        if (hasBacklight && backlight)
        {
        }
    }

    static void stopBGMusic(int l)
    {
        if (hasBGMusic && bgmusic)
        {
        }
    }

    static void stopSound(int index)
    {
        if (hasSound && sound)
        {
            try
            {
                // Stop failures, including a null slot, are ignored silently.
                sounds[index].stop();
            }
            catch (Exception e)
            {
            }
        }
    }

    static void stopTitleMusic(int l)
    {
        if (hasSound && sound)
        {
            try
            {
                titleMusic.stop();
                // deallocate releases the player's acquired resources; a later playTitleMusic
                // starts it again, which reacquires them.
                titleMusic.deallocate();
            }
            catch (Exception e)
            {
            }
        }
    }

    static void vibrate(int l)
    {
        if (hasVibra && vibra)
        {
        }
    }
}
