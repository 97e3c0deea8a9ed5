/*
 * Opens PetOptions2Activity with a category code and title for each of the five behaviour tiles.
 * It checks that the list shown holds only that category's behaviours, numbered from 1 in order,
 * and that each row's text equals the item's description. abrir builds the activity through its
 * full lifecycle and checks the action bar title; fila renders one row through the adapter.
 */
package com.welvatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatec.R;
import com.welvatec.models.Comportamiento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Behaviour log: the tile number chosen in PetOptionsActivity picks which behaviour list Utils gives. */
@RunWith(RobolectricTestRunner.class)
public class BehaviourListsTest {

    /**
     * Builds, creates, starts and resumes the screen with the extras "codigo" and "des"; the title
     * assertion shows the screen puts "des" in its action bar.
     */
    private static ListView abrir(int codigo, String des) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetOptions2Activity.class)
                .putExtra("codigo", codigo).putExtra("des", des);
        PetOptions2Activity activity = Robolectric.buildActivity(PetOptions2Activity.class, intent).setup().get();
        assertEquals(des, activity.getSupportActionBar().getTitle());
        return (ListView) activity.findViewById(R.id.lista);
    }

    private static String fila(ListView lista, int i) {
        // Asks the adapter for a fresh row view, with no recycled view, and reads its txdes label,
        // so the check covers the text actually bound and not only the item.
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.txdes)).getText().toString();
    }

    @Test
    public void eachTileShowsItsOwnList() {
        String[] titulos = {"Estado de ánimo", "Alimentación", "Hidratación", "Orina", "Heces"};
        // titulos is indexed by codigo - 1, so code 1 pairs with "Estado de ánimo" and code 5 with
        // "Heces".
        for (int codigo = 1; codigo <= 5; codigo++) {
            ListView lista = abrir(codigo, titulos[codigo - 1]);
            ListAdapter adapter = lista.getAdapter();
            assertTrue(adapter.getCount() > 0);
            for (int i = 0; i < adapter.getCount(); i++) {
                Comportamiento c = (Comportamiento) adapter.getItem(i);
                assertEquals(codigo, c.getCategoria());
                // Items must sit in code order: position 0 holds code 1, position 1 holds code 2,
                // and so on.
                assertEquals(i + 1, c.getCodigo());
                assertEquals(c.getDescripcion(), fila(lista, i));
            }
        }
        assertEquals("Come poco", fila(abrir(2, "Alimentación"), 1));
        assertEquals("Diarrea", fila(abrir(5, "Heces"), 2));
        // A code outside 1 to 5 still opens the screen, with an empty list.
        assertEquals(0, abrir(0, "").getAdapter().getCount());
    }
}
