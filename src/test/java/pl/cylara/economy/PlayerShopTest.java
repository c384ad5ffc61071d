package pl.cylara.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import org.junit.jupiter.api.Test;

class PlayerShopTest {
    /**
     * Right-clicking the sign buys from the shop; with sneak it sells to it.
     */
    static final String SIGN = "useblock 0 64 2";

    // Ada's shop on the sign at 0 64 2 by the chest at 0 64 3: 5 diamonds, buy 100 $, sell 50 $.
    static Console shop(boolean stocked, String... config) {
        Console c = new Console(config);
        c.run("join Ada", "join Bob", "setblock 0 64 3 chest south", "setblock 0 64 2 oak_wall_sign north",
                "Ada give diamond 20", "Ada hold 0", "Ada tp 0.5 64 0.5 0 35");
        c.expect("[Ada] [Economy] Sklep gracza został utworzony", "Ada /sklep utworz 5 100 50");
        if (stocked) {
            // In a single-chest menu slots 0–26 are the chest and 54 is hotbar slot 0: the 20
            // diamonds go to chest slot 0.
            c.run("Ada useblock 0 64 3", "Ada click 54", "Ada click 0", "Ada close");
        }
        return c;
    }

    @Test
    void job15CreateOnSignAndRemove() {
        Console c = shop(false);
        SignBlockEntity sign = (SignBlockEntity) c.server.getServer().overworld().getBlockEntity(new BlockPos(0, 64, 2));
        assertEquals(List.of("[Sklep]", "5 × Diamond", "K 100 $", "S 50 $"),
                List.of(0, 1, 2, 3).stream().map(line -> sign.getText(true).getMessage(line, false).getString()).toList());
        c.expect("Tylko właściciel lub operator może usunąć ten sklep.", "Bob tp 0.5 64 0.5 0 35", "Bob /sklep usun");
        c.expect("[Ada] [Economy] Sklep gracza został wyrejestrowany.", "Ada /sklep usun");
        // An unregistered sign no longer trades, so using it prints nothing.
        assertEquals(List.of(), c.run("Bob " + SIGN));
    }

    @Test
    void createRefusals() {
        Console c = shop(false);
        // Each step removes the previous refusal's cause; first, Bob is not looking at a sign.
        c.expect("Spójrz na tabliczkę znajdującą się przy skrzyni.", "Bob /sklep utworz 5 100 50");
        c.expect("Trzymaj w głównej ręce przedmiot", "Bob tp 0.5 64 0.5 0 35", "Bob /sklep utworz 5 100 50");
        c.expect("Przynajmniej jedna cena musi być większa od zera.", "Bob give emerald", "Bob /sklep utworz 5 0 0");
        c.expect("Ta tabliczka należy już do innego sklepu.", "Bob /sklep utworz 5 10 0");
        c.expect("Przy wskazanej tabliczce nie znaleziono skrzyni.", "setblock 5 64 2 oak_wall_sign north",
                "Bob tp 5.5 64 0.5 0 35", "Bob /sklep utworz 5 10 0");
    }

    @Test
    void job16BuyAndSneakSellWithTax() {
        Console c = shop(true);
        assertTrue(c.expect("[Bob] [Economy] Kupiono 5 × Diamond za 100 $.", "Bob " + SIGN)
                .contains("[Ada] [Economy] Gracz Bob kupił od Twojego sklepu 5 × Diamond za 100 $."));
        c.expect("0: 5 x Diamond", "Bob inv");
        c.expect("[Bob] [Economy] Sprzedano 5 × Diamond za 49 $ po podatku 1 $.", "Bob " + SIGN + " sneak");
        // Bob: 400 − 100 + 49 = 349.
        c.expect("Konto bankowe: 349 $", "Bob /balans");
        // Ada: 400 + 100 − 2 $ tax − 50 $ paid to Bob = 448; the owner pays the full sell price.
        c.expect("Konto bankowe: 448 $", "Ada /balans");
        // 20 stocked − 5 sold + 5 bought back.
        c.expect("0: 20 x Diamond", "Ada useblock 0 64 3", "Ada menu");
    }

    @Test
    void taxPercentAndMinimumFromConfig() {
        Console c = shop(true, "playerShop.transactionTaxPercent = 10", "playerShop.minimumTransactionTax = 7");
        // Buy: the owner gets 100 minus 10 %; sell: the customer gets 50 minus the minimum 7 (5 % would be less).
        c.run("Bob " + SIGN);
        c.expect("Konto bankowe: 490 $", "Ada /balans");
        c.expect("Sprzedano 5 × Diamond za 43 $ po podatku 7 $.", "Bob " + SIGN + " sneak");
        c.expect("Konto bankowe: 343 $", "Bob /balans");
        // 490 − 50: the owner pays the full 50 $, and the tax only cuts what Bob gets.
        c.expect("Konto bankowe: 440 $", "Ada /balans");
    }

    @Test
    void ownerTradesWithOwnShopOnlyWhenAllowed() {
        Console c = shop(true);
        c.expect("[Ada] [Economy] Nie możesz handlować z własnym sklepem.", "Ada " + SIGN);
        c = shop(true, "playerShop.allowOwnerTrading = true");
        c.expect("Pobrano 5 × Diamond z własnego sklepu bez wykonywania płatności.", "Ada " + SIGN);
        c.expect("0: 5 x Diamond", "Ada inv");
        c.expect("Dodano 5 × Diamond do własnego sklepu bez wykonywania płatności.", "Ada " + SIGN + " sneak");
        c.expect("Konto bankowe: 400 $", "Ada /balans");
        c.expect("0: 20 x Diamond", "Ada useblock 0 64 3", "Ada menu");
    }

    @Test
    void tradeRefusalsMoveNothing() {
        Console c = shop(false);
        // Ada needs operator rights for /money set below.
        c.run("op Ada");
        c.expect("W sklepie brakuje towaru.", "Bob " + SIGN);
        c.expect("Nie masz wymaganej ilości przedmiotu.", "Bob " + SIGN + " sneak");
        c.expect("Właściciel sklepu nie ma wystarczającej ilości pieniędzy", "Bob give diamond 5",
                "Ada /money set Ada bank 10", "Bob " + SIGN + " sneak");
        ChestBlockEntity chest = (ChestBlockEntity) c.server.getServer().overworld().getBlockEntity(new BlockPos(0, 64, 3));
        // Fills all 27 slots of the single chest so nothing more fits.
        for (int slot = 0; slot < 27; slot++) {
            chest.getItems().setItem(slot, new ItemStack(Items.DIAMOND, 64));
        }
        // Ada still has only 10 $, yet the full chest is reported: space is checked before the
        // owner's funds.
        c.expect("Skrzynia sklepu jest pełna.", "Bob " + SIGN + " sneak");
        c.expect("Nie masz wystarczającej ilości pieniędzy na koncie bankowym.", "Ada /money set Bob bank 99",
                "Bob " + SIGN);
        // None of the refused trades moved money or items.
        c.expect("Konto bankowe: 99 $", "Bob /balans");
        c.expect("Konto bankowe: 10 $", "Ada /balans");
        assertEquals(List.of("[Bob] inventory, holding slot 0", "0: 5 x Diamond"), c.run("Bob inv"));
    }

    @Test
    void job17OnlyOwnerOpensOrBreaks() {
        Console c = shop(true);
        c.expect("[Bob] [Economy] Skrzynię sklepu może otworzyć tylko jej właściciel.", "Bob useblock 0 64 3");
        c.expect("Bob has no open menu", "Bob menu");
        List<String> out = c.run("Bob break 0 64 3", "Bob break 0 64 2");
        assertEquals(2, out.stream().filter(line -> line.equals("[Bob] [Economy] Nie możesz zniszczyć cudzego sklepu.")).count());
        // The shop still sells, so neither refused break removed a block.
        c.expect("Kupiono 5 × Diamond", "Bob " + SIGN);
        // Only the owner's break unregisters it; after that Bob can open the chest.
        c.expect("[Ada] [Economy] Sklep został wyrejestrowany.", "Ada break 0 64 2");
        c.expect("[Bob] menu Chest", "Bob useblock 0 64 3", "Bob menu");
    }

    @Test
    void doubleChestOtherHalfProtected() {
        Console c = shop(false);
        // Rebuilt as the left half, joined by a right half at -1 64 3.
        c.run("setblock 0 64 3 chest south left", "setblock -1 64 3 chest south right");
        c.expect("Skrzynię sklepu może otworzyć tylko jej właściciel.", "Bob useblock -1 64 3");
        c.expect("Bob has no open menu", "Bob menu");
        c.expect("Nie możesz zniszczyć cudzego sklepu.", "Bob break -1 64 3");
        c.expect("Ta skrzynia jest już przypisana do innego sklepu.", "setblock -1 64 2 oak_wall_sign north",
                "Ada tp -0.5 64 0.5 0 35", "Ada give emerald", "Ada /sklep utworz 1 1 1");
    }

    @Test
    void job18OwnerPanel() {
        Console c = shop(true);
        c.expect("0: 5 x 5 × Diamond | Sprzedaż: 100 $ | Skup: 50 $ | Towar w skrzyni: 20 | Stan: aktywny",
                "Ada /mojesklepy", "Ada menu");
        c.expect("Moje sklepy: 0", "Bob /mojesklepy", "Bob menu");
        // The second number is the button: a left click shows the location, and one right click
        // alone does not unregister.
        c.expect("[Ada] [Economy] Sklep: minecraft:overworld | tabliczka 0, 64, 2", "Ada click 0 0");
        assertFalse(c.run("Ada click 0 1").stream().anyMatch(line -> line.contains("wyrejestrowany")));
        // With the chest gone the shop stays listed, with the status "brak skrzyni".
        c.expect("Towar w skrzyni: 0 | Stan: brak skrzyni", "setblock 0 64 3 air", "Ada /mojesklepy", "Ada menu");
        c.expect("Sklep został wyrejestrowany. Skrzynia i tabliczka pozostały na miejscu.", "Ada click 0 1", "Ada click 0 1");
        c.expect("Moje sklepy: 0", "Ada menu");
    }

    @Test
    void ownerPanelPagesOf45() {
        Console c = new Console();
        c.run("join Ada", "Ada give diamond");
        // Chests two blocks apart from x 0 to 90: 46 shops, one more than the 45 a page holds.
        for (int x = 0; x < 92; x += 2) {
            c.run("setblock " + x + " 64 3 chest south", "setblock " + x + " 64 2 oak_wall_sign north",
                    "Ada tp " + x + ".5 64 0.5 0 35", "Ada /sklep utworz 1 1 0");
        }
        List<String> first = c.run("Ada /mojesklepy", "Ada menu");
        assertEquals(List.of(true, false, true), List.of(
                first.stream().anyMatch(line -> line.startsWith("44: 1 x 1 × Diamond")),
                first.stream().anyMatch(line -> line.startsWith("45: ")),
                first.contains("53: 1 x Następna strona")));
        c.expect("Moje sklepy: 46 | Strona 1/2", "Ada menu");
        List<String> second = c.run("Ada click 53", "Ada menu");
        assertEquals(List.of("[Ada] menu Moje sklepy", "0: 1 x 1 × Diamond", "45: 1 x Poprzednia strona",
                "49: 1 x Moje sklepy: 46"), second.stream().map(line -> line.split(" \\|")[0]).toList());
        // A page past the end opens the last page.
        c.expect("Strona 2/2", "Ada /mojesklepy 9", "Ada menu");
        c.expect("Strona 1/2", "Ada click 45", "Ada menu");
    }
}
