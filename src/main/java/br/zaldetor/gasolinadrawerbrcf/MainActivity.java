/*
 * An Android activity that hosts a navigation drawer, a toolbar and one frame layout whose
 * fragment is swapped as the user navigates. It opens on MapaFragment. Drawer items load the
 * listing, preferences, alarms and about screens, start a statistics download, or open a route
 * dialog, while the floating button shows a reusable list fragment. At startup it copies saved
 * preferences into GasolinaApp statics and into query fragments, checks location settings,
 * requests location permissions and installs the Play services security provider. Each network
 * call runs on a new thread between showDialog and removeDialog of a progress dialog, and the
 * static lat/lon pair is the reference point for getDistance.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for ListadoPorLocalizacion, so a place picked in that fragment arrives in
 * onLocationSelected, which builds and loads a map for it.
 */
public class MainActivity extends AppCompatActivity implements ListadoPorLocalizacion.OnLocationSelectedListener {

	/**
	 * These three values are passed as the tipo argument to MapaFragment.refreshJSON, one for each
	 * level of place selection; onLocationSelected picks the most specific level that is not
	 * empty.
	 */
	public static final int PROVINCESELECTED = 12;
	public static final int CITYSELECTED = 10;
	public static final int COMUNITYSELECTED = 11;
	DrawerLayout drawer;
	ActionBarDrawerToggle toggle;
	Toolbar toolbar;
	/**
	 * Static, and assigned each time onCreateDialog builds the progress dialog, so it refers to
	 * the most recently created instance.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Dialog ids for showDialog and onCreateDialog. AVGES equals PROGRESS_DIALOG, so
	 * showDialog(AVGES) yields the progress dialog; AVGES is also the tipo that refreshJSON(int)
	 * checks.
	 */
	public static final int PROGRESS_DIALOG = 0;
	private static final int ERRORGAS = 4;
	private static final int AVGES = 0;
	/**
	 * Tipo for refreshJSONERROR; only this value adds the report parameters to the URL.
	 */
	private static final int SENDERROR=10;

	/**
	 * Holds the worker thread most recently started from the route dialog's OK button.
	 */
	private Thread tDialog;

	NavigationView navigationView;
	FrameLayout frameLayout;

	ImageView imageView;
	View header;
	/**
	 * Created once in onCreate, so every floating-button click loads this same instance rather
	 * than a new one.
	 */
	ListadoMostradas listadoMostradas;

	String mostrando;
	private boolean mostrandoGraficas=false;

	/**
	 * Reference position for getDistance, shared by all callers through the static setters; until
	 * set it is 0.0, 0.0.
	 */
	private static double lat=0.0;
	private static double lon=0.0;


	/**
	 * Suggestion list of "CITY, STATE" strings, uppercase and without accents. Both route dialog
	 * fields use it through one adapter, so a picked suggestion is sent to the map request in
	 * exactly this form, although the user may also type free text.
	 */
	private static final String[] CITY =
			{"ABAETETUBA, PARA", "ACAILANDIA, MARANHAO",
					"ADAMANTINA, SAO PAULO", "AGUA FRIA, BAHIA",
					"AGUAS LINDAS DE GOIAS, GOIAS", "ALAGOINHAS, BAHIA",
					"ALEGRETE, RIO GRANDE DO SUL", "ALENQUER, PARA",
					"ALFENAS, MINAS GERAIS", "ALTA FLORESTA, MATO GROSSO",
					"ALTAMIRA, PARA", "ALVORADA, RIO GRANDE DO SUL",
					"AMERICANA, SAO PAULO", "AMPARO, SAO PAULO",
					"ANANINDEUA, PARA", "ANAPOLIS, GOIAS",
					"ANGRA DOS REIS, RIO DE JANEIRO",
					"APARECIDA DE GOIANIA, GOIAS", "APUCARANA, PARANA",
					"ARACAJU, SERGIPE", "ARACATUBA, SAO PAULO",
					"ARACRUZ, ESPIRITO SANTO", "ARAGUAINA, TOCANTINS",
					"ARAGUARI, MINAS GERAIS", "ARAPIRACA, ALAGOAS",
					"ARAPONGAS, PARANA", "ARARANGUA, SANTA CATARINA",
					"ARARAQUARA, SAO PAULO", "ARARAS, SAO PAULO",
					"ARARIPINA, PERNAMBUCO",
					"ARARUAMA, RIO DE JANEIRO", "ARAUCARIA, PARANA",
					"ARAXA, MINAS GERAIS", "ARCOVERDE, PERNAMBUCO",
					"ARIQUEMES, RONDONIA", "ASSIS, SAO PAULO",
					"ASSIS CHATEAUBRIAND, PARANA", "ATIBAIA, SAO PAULO",
					"AVARE, SAO PAULO", "BACABAL, MARANHAO",
					"BAGE, RIO GRANDE DO SUL", "BALNEARIO CAMBORIU, SANTA CATARINA",
					"BALSAS, MARANHAO", "BARBACENA, MINAS GERAIS",
					"BARRA DO CORDA, MARANHAO",
					"BARRA DO PIRAI, RIO DE JANEIRO",
					"BARRA MANSA, RIO DE JANEIRO", "BARREIRAS, BAHIA",
					"BARRETOS, SAO PAULO", "BARUERI, SAO PAULO",
					"BAURU, SAO PAULO", "BAYEUX, PARAIBA", "BEBEDOURO, SAO PAULO",
					"BELEM, PARA", "BELFORD ROXO, RIO DE JANEIRO","BELO HORIZONTE, MINAS GERAIS",
					"BELO JARDIM, PERNAMBUCO",
					"BENTO GONCALVES, RIO GRANDE DO SUL",
					"BETIM, MINAS GERAIS", "BIGUACU, SANTA CATARINA",
					"BIRIGUI, SAO PAULO", "BLUMENAU, SANTA CATARINA",
					"BOA VISTA, RORAIMA", "BOM DESPACHO, MINAS GERAIS",
					"BOTUCATU, SAO PAULO", "BRAGANCA, PARA",
					"BRAGANCA PAULISTA, SAO PAULO", "BRASILIA, DISTRITO FEDERAL",
					"BRUMADO, BAHIA", "BRUSQUE, SANTA CATARINA",
					"CABEDELO, PARAIBA",
					"CABO DE SANTO AGOSTINHO, PERNAMBUCO",
					"CABO FRIO, RIO DE JANEIRO",
					"CACADOR, SANTA CATARINA",
					"CACAPAVA, SAO PAULO", "CACERES, MATO GROSSO",
					"CACHOEIRA DO SUL, RIO GRANDE DO SUL",
					"CACHOEIRINHA, RIO GRANDE DO SUL",
					"CACHOEIRO DE ITAPEMIRIM, ESPIRITO SANTO",
					"CACOAL, RONDONIA", "CAETITE, BAHIA",
					"CAICO, RIO GRANDE DO NORTE", "CALDAS NOVAS, GOIAS",
					"CAMACARI, BAHIA", "CAMBE, PARANA", "CAMETA, PARA",
					"CAMPINA GRANDE, PARAIBA", "CAMPINAS, SAO PAULO",
					"CAMPO BELO, MINAS GERAIS", "CAMPO GRANDE, MATO GROSSO DO SUL",
					"CAMPO LARGO, PARANA", "CAMPO MOURAO, PARANA",
					"CAMPOS DOS GOYTACAZES, RIO DE JANEIRO", "CANINDE, CEARA",
					"CANOAS, RIO GRANDE DO SUL", "CARAGUATATUBA, SAO PAULO",
					"CARAPICUIBA, SAO PAULO", "CARATINGA, MINAS GERAIS",
					"CARIACICA, ESPIRITO SANTO", "CARUARU, PERNAMBUCO",
					"CASCAVEL, PARANA", "CASTANHAL, PARA",
					"CASTRO, PARANA", "CATALAO, GOIAS", "CATANDUVA, SAO PAULO",
					"CAUCAIA, CEARA", "CAXIAS, MARANHAO", "CAXIAS DO SUL, RIO GRANDE DO SUL",
					"CHAPECO, SANTA CATARINA",
					"CIANORTE, PARANA", "CODO, MARANHAO", "COLATINA, ESPIRITO SANTO",
					"COLOMBO, PARANA",
					"CONCEICAO DO ARAGUAIA, PARA", "CONCORDIA, SANTA CATARINA",
					"CONGONHAS, MINAS GERAIS", "CONSELHEIRO LAFAIETE, MINAS GERAIS",
					"CONTAGEM, MINAS GERAIS",
					"CORNELIO PROCOPIO, PARANA",
					"CORONEL FABRICIANO, MINAS GERAIS", "CORUMBA, MATO GROSSO DO SUL",
					"COSMOPOLIS, SAO PAULO", "COTIA, SAO PAULO",
					"COXIM, MATO GROSSO DO SUL", "CRATEUS, CEARA",
					"CRATO, CEARA", "CRICIUMA, SANTA CATARINA", "CRUZ ALTA, RIO GRANDE DO SUL",
					"CRUZEIRO, SAO PAULO", "CRUZEIRO DO SUL, ACRE",
					"CUBATAO, SAO PAULO", "CUIABA, MATO GROSSO",
					"CURITIBA, PARANA", "CURVELO, MINAS GERAIS",
					"DELMIRO GOUVEIA, ALAGOAS", "DIADEMA, SAO PAULO",
					"DIVINOPOLIS, MINAS GERAIS", "DOURADOS, MATO GROSSO DO SUL",
					"DRACENA, SAO PAULO", "DUQUE DE CAXIAS, RIO DE JANEIRO",
					"EMBU DAS ARTES, SAO PAULO",
					"ERECHIM, RIO GRANDE DO SUL", "ESTEIO, RIO GRANDE DO SUL",
					"EUNAPOLIS, BAHIA", "FARROUPILHA, RIO GRANDE DO SUL",
					"FEIRA DE SANTANA, BAHIA", "FLORIANOPOLIS, SANTA CATARINA",
					"FORMIGA, MINAS GERAIS", "FORMOSA, GOIAS",
					"FORTALEZA, CEARA", "FOZ DO IGUACU, PARANA",
					"FRANCA, SAO PAULO", "FRANCISCO BELTRAO, PARANA",
					"FRUTAL, MINAS GERAIS", "GARANHUNS, PERNAMBUCO",
					"GARCA, SAO PAULO", "GOIANA, PERNAMBUCO", "GOIANIA, GOIAS",
					"GOIATUBA, GOIAS",
					"GOVERNADOR VALADARES, MINAS GERAIS", "GRAMADO, RIO GRANDE DO SUL",
					"GRAVATAI, RIO GRANDE DO SUL", "GUAIBA, RIO GRANDE DO SUL",
					"GUANAMBI, BAHIA",
					"GUARAPARI, ESPIRITO SANTO",
					"GUARAPUAVA, PARANA", "GUARATINGUETA, SAO PAULO",
					"GUARUJA, SAO PAULO", "GUARULHOS, SAO PAULO",
					"GUAXUPE, MINAS GERAIS", "GURUPI, TOCANTINS",
					"HORTOLANDIA, SAO PAULO", "IBITINGA, SAO PAULO",
					"ICO, CEARA", "IGARASSU, PERNAMBUCO", "IGUATU, CEARA",
					"IJUI, RIO GRANDE DO SUL", "ILHEUS, BAHIA", "IMPERATRIZ, MARANHAO",
					"INDAIATUBA, SAO PAULO", "IPATINGA, MINAS GERAIS",
					"IPIRA, BAHIA", "IRECE, BAHIA",
					"ITABAIANA, SERGIPE", "ITABIRA, MINAS GERAIS","ITABORAI, RIO DE JANEIRO",
					"ITABUNA, BAHIA", "ITACOATIARA, AMAZONAS", "ITAGUAI, RIO DE JANEIRO",
					"ITAITUBA, PARA", "ITAJAI, SANTA CATARINA", "ITAJUBA, MINAS GERAIS",
					"ITAMARAJU, BAHIA", "ITANHAEM, SAO PAULO",
					"ITAPECERICA DA SERRA, SAO PAULO",
					"ITAPERUNA, RIO DE JANEIRO", "ITAPETININGA, SAO PAULO",
					"ITAPEVA, SAO PAULO", "ITAPIPOCA, CEARA",
					"ITAPIRA, SAO PAULO", "ITAPOLIS, SAO PAULO",
					"ITAQUAQUECETUBA, SAO PAULO", "ITATIBA, SAO PAULO",
					"ITAUNA, MINAS GERAIS", "ITU, SAO PAULO",
					"ITUIUTABA, MINAS GERAIS", "ITUMBIARA, GOIAS",
					"JABOATAO DOS GUARARAPES, PERNAMBUCO",
					"JABOTICABAL, SAO PAULO", "JACAREI, SAO PAULO",
					"JACOBINA, BAHIA", "JAGUAQUARA, BAHIA", "JALES, SAO PAULO",
					"JANAUBA, MINAS GERAIS", "JANUARIA, MINAS GERAIS",
					"JARAGUA DO SUL, SANTA CATARINA", "JATAI, GOIAS", "JAU, SAO PAULO",
					"JEQUIE, BAHIA", "JI-PARANA, RONDONIA", "JOAO MONLEVADE, MINAS GERAIS",
					"JOAO PESSOA, PARAIBA", "JOAO PINHEIRO, MINAS GERAIS",
					"JOINVILLE, SANTA CATARINA", "JOSE BONIFACIO, SAO PAULO",
					"JUAZEIRO, BAHIA", "JUAZEIRO DO NORTE, CEARA",
					"JUIZ DE FORA, MINAS GERAIS", "JUNDIAI, SAO PAULO",
					"LAGARTO, SERGIPE", "LAGES, SANTA CATARINA",
					"LAGUNA, SANTA CATARINA", "LAJEADO, RIO GRANDE DO SUL",
					"LAJEDO, PERNAMBUCO", "LAURO DE FREITAS, BAHIA",
					"LAVRAS, MINAS GERAIS",
					"LEME, SAO PAULO",
					"LEOPOLDINA, MINAS GERAIS",
					"LIMEIRA, SAO PAULO", "LIMOEIRO DO NORTE, CEARA",
					"LINHARES, ESPIRITO SANTO",
					"LINS, SAO PAULO", "LIVRAMENTO DE NOSSA SENHORA, BAHIA",
					"LONDRINA, PARANA", "LORENA, SAO PAULO",
					"LUZIANIA, GOIAS", "MACAE, RIO DE JANEIRO", "MACAPA, AMAPA",
					"MACEIO, ALAGOAS", "MAFRA, SANTA CATARINA",
					"MAGE, RIO DE JANEIRO", "MANACAPURU, AMAZONAS",
					"MANAUS, AMAZONAS", "MANHUACU, MINAS GERAIS",
					"MARABA, PARA", "MARACANAU, CEARA", "MARECHAL CANDIDO RONDON, PARANA",
					"MARICA, RIO DE JANEIRO", "MARILIA, SAO PAULO", "MARINGA, PARANA",
					"MATAO, SAO PAULO", "MAUA, SAO PAULO", "MINEIROS, GOIAS",
					"MIRASSOL, SAO PAULO", "MOCOCA, SAO PAULO", "MOGI DAS CRUZES, SAO PAULO",
					"MOGI GUACU, SAO PAULO",
					"MOGI MIRIM, SAO PAULO",
					"MONTE ALTO, SAO PAULO", "MONTE CARMELO, MINAS GERAIS",
					"MONTES CLAROS, MINAS GERAIS", "MORRINHOS, GOIAS",
					"MOSSORO, RIO GRANDE DO NORTE",
					"MURIAE, MINAS GERAIS", "NATAL, RIO GRANDE DO NORTE",
					"NILOPOLIS, RIO DE JANEIRO", "NITEROI, RIO DE JANEIRO",
					"NOSSA SENHORA DO SOCORRO, SERGIPE",
					"NOVA ANDRADINA, MATO GROSSO DO SUL", "NOVA FRIBURGO, RIO DE JANEIRO",
					"NOVA IGUACU, RIO DE JANEIRO", "NOVA LIMA, MINAS GERAIS",
					"NOVO HAMBURGO, RIO GRANDE DO SUL",
					"OLIMPIA, SAO PAULO", "OLINDA, PERNAMBUCO",
					"OLIVEIRA, MINAS GERAIS", "OSASCO, SAO PAULO",
					"OSORIO, RIO GRANDE DO SUL", "OURINHOS, SAO PAULO",
					"OURO PRETO, MINAS GERAIS","PALHOCA, SANTA CATARINA",
					"PALMAS, TOCANTINS", "PALMEIRA DOS INDIOS, ALAGOAS", "PALOTINA, PARANA",
					"PARA DE MINAS, MINAS GERAIS",
					"PARACATU, MINAS GERAIS", "PARAGOMINAS, PARA",
					"PARAGUACU PAULISTA, SAO PAULO",
					"PARAISO DO TOCANTINS, TOCANTINS",
					"PARANAGUA, PARANA", "PARANAVAI, PARANA",
					"PARAUAPEBAS, PARA", "PARINTINS, AMAZONAS",
					"PARNAIBA, PIAUI", "PARNAMIRIM, RIO GRANDE DO NORTE",
					"PASSO FUNDO, RIO GRANDE DO SUL", "PASSOS, MINAS GERAIS",
					"PATO BRANCO, PARANA", "PATOS, PARAIBA", "PATOS DE MINAS, MINAS GERAIS",
					"PATROCINIO, MINAS GERAIS",
					"PAULINIA, SAO PAULO", "PAULISTA, PERNAMBUCO",
					"PAULO AFONSO, BAHIA", "PELOTAS, RIO GRANDE DO SUL",
					"PETROLINA, PERNAMBUCO",
					"PETROPOLIS, RIO DE JANEIRO", "PICOS, PIAUI",
					"PIMENTA BUENO, RONDONIA", "PINDAMONHANGABA, SAO PAULO",
					"PINHAIS, PARANA", "PINHEIRO, MARANHAO",
					"PIRACICABA, SAO PAULO", "PIRASSUNUNGA, SAO PAULO",
					"PIRIPIRI, PIAUI", "POA, SAO PAULO",
					"POCOES, BAHIA", "POCOS DE CALDAS, MINAS GERAIS",
					"PONTA GROSSA, PARANA",
					"PONTA PORA, MATO GROSSO DO SUL", "PORANGATU, GOIAS",
					"PORTO ALEGRE, RIO GRANDE DO SUL",
					"PORTO FERREIRA, SAO PAULO", "PORTO NACIONAL, TOCANTINS",
					"PORTO SEGURO, BAHIA", "PORTO VELHO, RONDONIA",
					"POUSO ALEGRE, MINAS GERAIS", "PRAIA GRANDE, SAO PAULO",
					"PRESIDENTE DUTRA, MARANHAO", "PRESIDENTE PRUDENTE, SAO PAULO",
					"PRESIDENTE VENCESLAU, SAO PAULO", "QUEDAS DO IGUACU, PARANA",
					"QUIXADA, CEARA", "RECIFE, PERNAMBUCO",
					"REDENCAO, PARA", "RESENDE, RIO DE JANEIRO", "RIBEIRAO PIRES, SAO PAULO",
					"RIBEIRAO PRETO, SAO PAULO",
					"RIO BONITO, RIO DE JANEIRO",
					"RIO BRANCO, ACRE", "RIO CLARO, SAO PAULO",
					"RIO DE JANEIRO, RIO DE JANEIRO", "RIO GRANDE, RIO GRANDE DO SUL",
					"RIO LARGO, ALAGOAS", "RIO VERDE, GOIAS",
					"RONDONOPOLIS, MATO GROSSO", "SABARA, MINAS GERAIS",
					"SALGUEIRO, PERNAMBUCO", "SALTO, SAO PAULO",
					"SALVADOR, BAHIA", "SANTA BARBARA D'OESTE, SAO PAULO",
					"SANTA CRUZ DO CAPIBARIBE, PERNAMBUCO",
					"SANTA CRUZ DO RIO PARDO, SAO PAULO",
					"SANTA CRUZ DO SUL, RIO GRANDE DO SUL",
					"SANTA INES, MARANHAO",
					"SANTA MARIA, RIO GRANDE DO SUL",
					"SANTA ROSA, RIO GRANDE DO SUL",
					"SANTANA, AMAPA", "SANTANA DO LIVRAMENTO, RIO GRANDE DO SUL",
					"SANTAREM, PARA", "SANTO ANDRE, SAO PAULO", "SANTO ANGELO, RIO GRANDE DO SUL",
					"SANTO ANTONIO DA PLATINA, PARANA",
					"SANTO ANTONIO DE JESUS, BAHIA", "SANTO ANTONIO DE PADUA, RIO DE JANEIRO",
					"SANTOS, SAO PAULO",
					"SAO BERNARDO DO CAMPO, SAO PAULO", "SAO CAETANO DO SUL, SAO PAULO",
					"SAO CARLOS, SAO PAULO",
					"SAO FRANCISCO DE ITABAPOANA, RIO DE JANEIRO", "SAO GABRIEL, RIO GRANDE DO SUL",
					"SAO GONCALO, RIO DE JANEIRO", "SAO JOAO DA BOA VISTA, SAO PAULO",
					"SAO JOAO DE MERITI, RIO DE JANEIRO", "SAO JOAO DEL REI, MINAS GERAIS",
					"SAO JOAQUIM DE BICAS, MINAS GERAIS", "SAO JOSE, SANTA CATARINA",
					"SAO JOSE DE RIBAMAR, MARANHAO", "SAO JOSE DO RIO PRETO, SAO PAULO",
					"SAO JOSE DOS CAMPOS, SAO PAULO", "SAO JOSE DOS PINHAIS, PARANA",
					"SAO LEOPOLDO, RIO GRANDE DO SUL", "SAO LUIS, MARANHAO",
					"SAO LUIZ GONZAGA, RIO GRANDE DO SUL", "SAO MATEUS, ESPIRITO SANTO",
					"SAO PAULO, SAO PAULO", "SAO ROQUE, SAO PAULO",
					"SAO SEBASTIAO DO PARAISO, MINAS GERAIS", "SAO VICENTE, SAO PAULO",
					"SAPIRANGA, RIO GRANDE DO SUL", "SAPUCAIA, RIO DE JANEIRO",
					"SAPUCAIA DO SUL, RIO GRANDE DO SUL", "SAQUAREMA, RIO DE JANEIRO",
					"SENHOR DO BONFIM, BAHIA", "SERRA, ESPIRITO SANTO",
					"SERRA TALHADA, PERNAMBUCO", "SERRINHA, BAHIA", "SERTAOZINHO, SAO PAULO",
					"SETE LAGOAS, MINAS GERAIS",
					"SIMOES FILHO, BAHIA", "SINOP, MATO GROSSO", "SOBRAL, CEARA",
					"SOROCABA, SAO PAULO", "SORRISO, MATO GROSSO",
					"SOUSA, PARAIBA", "SUMARE, SAO PAULO", "SUZANO, SAO PAULO",
					"TABOAO DA SERRA, SAO PAULO", "TATUI, SAO PAULO",
					"TAUBATE, SAO PAULO",
					"TEFE, AMAZONAS", "TEIXEIRA DE FREITAS, BAHIA",
					"TEOFILO OTONI, MINAS GERAIS", "TERESINA, PIAUI",
					"TERESOPOLIS, RIO DE JANEIRO", "TIMOTEO, MINAS GERAIS",
					"TOLEDO, PARANA", "TORRES, RIO GRANDE DO SUL",
					"TRES CORACOES, MINAS GERAIS", "TRES LAGOAS, MATO GROSSO DO SUL",
					"TRES RIOS, RIO DE JANEIRO", "TRINDADE, GOIAS",
					"TUBARAO, SANTA CATARINA", "TUPA, SAO PAULO",
					"UBA, MINAS GERAIS", "UBATUBA, SAO PAULO",
					"UBERABA, MINAS GERAIS", "UBERLANDIA, MINAS GERAIS",
					"UMUARAMA, PARANA", "UNAI, MINAS GERAIS",
					"UNIAO DA VITORIA, PARANA", "URUGUAIANA, RIO GRANDE DO SUL",
					"VACARIA, RIO GRANDE DO SUL", "VALENCA, BAHIA",
					"VALENCA, RIO DE JANEIRO", "VALINHOS, SAO PAULO",
					"VALPARAISO DE GOIAS, GOIAS", "VARGINHA, MINAS GERAIS",
					"VARZEA GRANDE, MATO GROSSO", "VARZEA PAULISTA, SAO PAULO",
					"VERA CRUZ, BAHIA", "VIAMAO, RIO GRANDE DO SUL",
					"VICOSA, MINAS GERAIS", "VIDEIRA, SANTA CATARINA",
					"VILA VELHA, ESPIRITO SANTO", "VILHENA, RONDONIA",
					"VINHEDO, SAO PAULO", "VITORIA, ESPIRITO SANTO",
					"VITORIA DA CONQUISTA, BAHIA", "VITORIA DE SANTO ANTAO, PERNAMBUCO",
					"VOLTA REDONDA, RIO DE JANEIRO", "VOTORANTIM, SAO PAULO",
					"VOTUPORANGA, SAO PAULO", "XANXERE, SANTA CATARINA",
					"XINGUARA, PARA"};

	/**
	 * Query fragment "&pref=" plus the saved fuel preference, built in onCreate and copied into
	 * each MapaFragment made by onLocationSelected.
	 */
	private String orden;
	/**
	 * Query fragment "&fecha=" plus the saved lasUpdated preference; with no saved value it is
	 * "&fecha=20".
	 */
	private String maxFecha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The splash screen must be installed before super.onCreate so the splash theme is
		// replaced correctly.
		SplashScreen.installSplashScreen(this);



		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar( toolbar );

		drawer = findViewById( R.id.drawer_layout );
		navigationView = findViewById( R.id.nav_view );

		frameLayout = findViewById( R.id.frame );

		// The drawer header is a separate view, so its image must be looked up through
		// getHeaderView rather than the activity.
		header = navigationView.getHeaderView(0);
		imageView = header.findViewById( R.id.imageView );

		imageView.setOnClickListener( new View.OnClickListener(){



			@Override
			public void onClick( View v ){
				drawer.closeDrawer( GravityCompat.START );
			}

		} );

		// The toggle draws the toolbar's drawer icon; syncState matches it to whether the drawer
		// is open, including after recreation.
		toggle = new ActionBarDrawerToggle( this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );
		drawer.addDrawerListener( toggle );
		toggle.syncState();

		// The map is the first screen; later navigation replaces it in the same frame.
		loadFragment( new MapaFragment() );
		listadoMostradas = new ListadoMostradas();

		navigationView.setNavigationItemSelectedListener( new NavigationView.OnNavigationItemSelectedListener(){

			public boolean onNavigationItemSelected( MenuItem item ){
				// Handle navigation view item clicks here.
				int id = item.getItemId();

				// The title is reset on every drawer selection so it shows the fuel type currently
				// held by GasolinaApp.
				getSupportActionBar().setTitle( getString( R.string.app_name ) + " - " + GasolinaApp.giveMeTipoGasolina() );

				if( id == R.id.nav_listado ){
					loadFragment( new ListadoPorLocalizacion() );
				} else if( id == R.id.nav_preferences ){
					loadFragment( new PreferenciasFragment() );
				} else if( id == R.id.nav_alerts ){
					loadFragment( new ShowAlarms() );
				} else if( id == R.id.nav_estadisticas ){

					// The dialog is shown on the UI thread. The download runs on a worker thread,
					// and removeDialog runs only after refreshJSON returns, whether it succeeded
					// or returned -1; a failure is told in a toast.
					showDialog( AVGES );
					// The statistics download runs off the UI thread because refreshJSON does
					// blocking network I/O.
					new Thread(){



						public void run(){
							// refreshJSON returns -1 on any failure and the row count otherwise,
							// so only failures show the toast; a count of 0 shows nothing. The
							// toast is posted with runOnUiThread because this code runs on the
							// worker thread.
							if (refreshJSON(AVGES) < 0) runOnUiThread(new Runnable(){
								public void run(){
									Toast.makeText(getApplicationContext(), getString(R.string.statsnotloaded), Toast.LENGTH_LONG).show();
								}
							});
							// Dismissing and discarding the dialog lets the next showDialog(AVGES)
							// build a fresh one.
							removeDialog( AVGES );
						}
					}.start();


				} else if( id == R.id.nav_about ){
					loadFragment( new About() );
				} else if( id == R.id.nav_route ){

					// ROUTEMODE is also the route dialog id; it matches its case in onCreateDialog and
					// the tipo later passed to MapaFragment.refreshJSON.
					showDialog(MapaFragment.ROUTEMODE);
				}


				// Runs for every item, including the route and statistics items that open dialogs
				// instead of fragments; returning true marks the item as selected.
				drawer.closeDrawer( GravityCompat.START );
				return true;
			}
		} );

		final FloatingActionButton fab = findViewById( R.id.fab );
		fab.setVisibility( View.VISIBLE );
		fab.setOnClickListener( new View.OnClickListener(){



			public void onClick( View view ){


				// Replaces whatever is in the frame with the shared list fragment, then hides the
				// button; only onCreate sets it visible.
				loadFragment( listadoMostradas );
				fab.setVisibility( View.INVISIBLE );
			}
		} );

		// With readAgain false, XML defaults are written only for keys that have never been set,
		// so the getString fallbacks below matter only for keys missing from the XML.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );

		// For a saved pref of "1" this builds orden "&pref=1"; the same raw value becomes
		// GasolinaApp.tipoGasolina.
		String orden = prefs.getString("pref", "0");

		this.orden = "&pref=" + orden;
		GasolinaApp.tipoGasolina = prefs.getString("pref", "0");

		getSupportActionBar().setTitle( getString( R.string.app_name ) + " - " + GasolinaApp.giveMeTipoGasolina() );


		String lasUpdated = prefs.getString("lasUpdated", "20");

		maxFecha = "&fecha=" + lasUpdated;
		GasolinaApp.lasUpdated = lasUpdated;
		// radio and numresults fall back to whatever GasolinaApp already holds when no preference
		// is saved.
		GasolinaApp.radio = prefs.getString("radio", GasolinaApp.radio);
		GasolinaApp.numresults = prefs.getString("numresults", GasolinaApp.numresults);

		// Check location

		final LocationRequest locationRequest = new LocationRequest.Builder(10000).setPriority( Priority.PRIORITY_HIGH_ACCURACY ).build();
		final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest( locationRequest );
		Task<LocationSettingsResponse> task = LocationServices.getSettingsClient( this ).checkLocationSettings( builder.build() );

		task.addOnSuccessListener( this, new OnSuccessListener<LocationSettingsResponse>(){



			@Override
			public void onSuccess( LocationSettingsResponse locationSettingsResponse ){
				// All location settings are satisfied.
			}
		} );

		task.addOnFailureListener( this, new OnFailureListener(){



			@Override
			public void onFailure( @NonNull Exception e ){
				// Only a ResolvableApiException can be fixed by the user, so it opens the system
				// dialog to change location settings, with request code 1; other failures are left
				// alone.
				if( e instanceof ResolvableApiException ){

					try{
						ResolvableApiException resolvable = (ResolvableApiException) e;
						resolvable.startResolutionForResult( MainActivity.this, 1 );
					} catch( IntentSender.SendIntentException sendEx ){
						// Ignore the error
					}
				}
			}
		} );

		// Request permissions
		final ActivityResultLauncher<String[]> locationPermissionRequest =
				registerForActivityResult(new ActivityResultContracts
								.RequestMultiplePermissions(), result -> {
							// Map.getOrDefault needs API 24 (N). On older devices both flags stay
							// null and the check falls through to the final branch. All three
							// branches are empty, so the result does not change any state here.
							Boolean fineLocationGranted = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								fineLocationGranted = result.getOrDefault(
										Manifest.permission.ACCESS_FINE_LOCATION, false);
							}
							Boolean coarseLocationGranted=null;
							if (Build.VERSION.SDK_INT >=
									Build.VERSION_CODES.N) {
								coarseLocationGranted = result.getOrDefault(
										Manifest.permission.ACCESS_COARSE_LOCATION,false);
							}
							if (fineLocationGranted != null && fineLocationGranted) {
								// Precise location access granted.
							} else if (coarseLocationGranted != null && coarseLocationGranted) {
								// Only approximate location access granted.
							} else {
								// No location access granted.
							}
						}
				);
		// Launched on every onCreate, including recreation; the system prompts only for
		// permissions not yet granted.
		locationPermissionRequest.launch(new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		});

		try {
			// Updates the security provider through Google Play services. The TLSv1.2 context and
			// engine are created locally, and any of the four exceptions is only printed, so
			// startup continues either way.
			ProviderInstaller.installIfNeeded(getApplicationContext());
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			SSLEngine engine = sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}



	} // onCreate

	@Override
	public void onBackPressed(){
		// Closing the drawer does not end the handling; the fragment checks below still run for
		// the same press.
		if( drawer.isDrawerOpen( GravityCompat.START ) ){
			drawer.closeDrawer( GravityCompat.START );
		}

		// The fragment currently in the frame, used to decide whether back asks to close the app.
		Fragment fr = getSupportFragmentManager().findFragmentById(R.id.frame);

		Log.d("gasolinaactivity", "Pressing back");
		getSupportActionBar().setTitle( getString( R.string.app_name ) + " - " + GasolinaApp.giveMeTipoGasolina() );

		// The first BackPressObserver that is ready consumes the press and returns. For each
		// fragment that is not an observer while the frame holds MapaFragment, the close
		// confirmation is shown. super.onBackPressed is never called, so when neither case applies
		// the press only closes the drawer and resets the title.
		for( Fragment f : getSupportFragmentManager().getFragments() ){

			if( f instanceof BackPressObserver ){

				BackPressObserver observer = ((BackPressObserver) f);
				if( observer.isReadyToInterceptBackPress() ){
					observer.onBackPress();
					return;
				}
			} else if( fr instanceof MapaFragment )

			{
				new AlertDialog.Builder( this )
						.setIcon( android.R.drawable.ic_dialog_alert )
						.setTitle( getString( R.string.closingTitle ) )
						.setMessage( getString( R.string.closing ) )
						.setPositiveButton( getString( R.string.yesS ), new DialogInterface.OnClickListener(){


							// do something when the button is clicked
							public void onClick( DialogInterface arg0, int arg1 ){
								// Confirming ends this activity.
								finish(); //Closes the activity
							}
						} )
						.setNegativeButton( getString( R.string.noS ), null )
						.show();
			}
		}
	}

	/**
	 * Swaps the frame's fragment without adding to the back stack; commit is asynchronous, so the
	 * new fragment attaches on a later pass of the main thread.
	 */
	public void loadFragment( Fragment f ){

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace( R.id.frame, f );
		ft.commit();
	}

	/**
	 * Builds a fresh map for the picked place, copies the selection and the orden and maxFecha
	 * query parts into it, and starts at most one refresh. The fragment is brand new, so isAdded()
	 * is false and both branches run the same replace.
	 */
	@Override
	public void onLocationSelected( String selectedComunidad, String selectedProvincia, final String selectedCiudad ){

		final MapaFragment fr = new MapaFragment();

		fr.ciudadSeleccionada = selectedCiudad;
		fr.provinciaSeleccionada = selectedProvincia;
		fr.comunidadSeleccionada = selectedComunidad;
		fr.orden = this.orden;
		fr.maxFecha = this.maxFecha;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this.getApplicationContext() );
		GasolinaApp.tipoGasolina = prefs.getString( "pref", "0" );

		if( !fr.isAdded() ){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace( R.id.frame, fr );
			ft.commit();

		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace( R.id.frame, fr );
			ft.commit();
		}

		// City wins over province, and province over community. For example, ("SP", "Campinas",
		// "") triggers PROVINCESELECTED. When all three are empty the map is loaded but no refresh
		// starts.
		if( !selectedCiudad.equals( "" ) ){
			showDialog( PROGRESS_DIALOG );
			new Thread(){



				public void run(){
					// Runs on the worker thread with the captured fragment; the other arguments
					// are zeros and empty strings. The dialog is removed once refreshJSON returns.
					fr.refreshJSON( CITYSELECTED, 0, 0, "", "" );
					removeDialog( PROGRESS_DIALOG );
				}
			}.start();

		} else if( !selectedProvincia.equals( "" ) ){
			showDialog( PROGRESS_DIALOG );
			new Thread(){



				public void run(){
					fr.refreshJSON( PROVINCESELECTED, 0, 0, "", "" );
					removeDialog( PROGRESS_DIALOG );
				}
			}.start();
		} else if( !selectedComunidad.equals( "" ) ){
			showDialog( PROGRESS_DIALOG );
			new Thread(){



				public void run(){
					fr.refreshJSON( COMUNITYSELECTED, 0, 0, "", "" );
					removeDialog( PROGRESS_DIALOG );
				}
			}.start();
		}
	}


	/**
	 * With the Activity dialog API, showDialog caches each id's dialog after its first creation,
	 * and removeDialog drops it so the next showDialog calls this method again.
	 */
	@Override
	protected Dialog onCreateDialog( int id ){
		switch( id ){
			// Report dialog: a spinner filled from the kindoferrors array plus a free-text field,
			// both sent by refreshJSONERROR.
			case ERRORGAS:
				LayoutInflater inflater1 = LayoutInflater.from(this.getApplicationContext());
				final View textEntryView = inflater1.inflate(R.layout.errorgaslayout, null);

				Spinner sp = textEntryView.findViewById( R.id.spinnererror );

				String[] opciones = getResources().getStringArray( R.array.kindoferrors );
				ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_dropdown_item, opciones );

				adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
				sp.setAdapter(adapter);

				// extra info from layout

				final EditText inputExtraInfo = textEntryView.findViewById( R.id.extrainfo );



				// The OK handler uses the spinner and text field captured from this inflated view.
				AlertDialog.Builder sendErrorDialog = new AlertDialog.Builder(this)
						.setTitle( getString( R.string.sendE ) )
						.setView(textEntryView)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							// click handler
							public void onClick(DialogInterface dialog, int which) {

								showDialog( PROGRESS_DIALOG );
								new Thread(){



									public void run(){

										// Sends the report for GasolinaApp.lastDraggedMarker with
										// the spinner's current text and the typed extra info, on
										// a worker thread.
										String a = refreshJSONERROR(SENDERROR, GasolinaApp.lastDraggedMarker,String.valueOf(sp.getSelectedItem()),inputExtraInfo.getText().toString());
										// Keeps only a reply that GasolinaApp.isNumeric accepts
										// and that does not start with "-1", the failure value
										// from refreshJSONERROR.
										if (GasolinaApp.isNumeric(a)&& (a.indexOf("-1")!=0)){
											SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
											SharedPreferences.Editor editor = prefs.edit();
											// Appends the reply to a comma-terminated list. With a
											// stored "12," and a reply "57", the list becomes
											// "12,57,"; with nothing stored it becomes "57,".
											String errorReported = prefs.getString("errorReported",null);
											if (errorReported !=null){
												editor.remove("errorReported");
												editor.apply();


												editor.putString("errorReported", errorReported+a+ ",");
												editor.apply();

											} else {
												editor.putString("errorReported", a+ ",");
												editor.apply();


											}
										}
										removeDialog( PROGRESS_DIALOG );
									}
								}.start();
								// Shown at once on the UI thread, before the send finishes and
								// whatever its result.
								Toast.makeText(getApplicationContext(), "Obrigado!", Toast.LENGTH_LONG).show();
							}
						})
						.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// user clicked cancel
							}

						});

				return sendErrorDialog.create();
			case PROGRESS_DIALOG:

				// ProgressDialog.show already displays the dialog; the same instance is returned
				// so showDialog and removeDialog can manage it.
				progressDialog = ProgressDialog.show(this, getString(R.string.espere), getString(R.string.cargando));

				return progressDialog;



			// Route dialog: origin and destination fields with autocomplete over CITY.
			case MapaFragment.ROUTEMODE:
				//create an alertdialog builder
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				//create the route dialog layout
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				View layout = layoutInflater.inflate(R.layout.routelayout, null);

				TextView tOrigin = layout.findViewById(R.id.origintext);
				tOrigin.setText(getResources().getString(R.string.origen));

				TextView tDestiny = layout.findViewById(R.id.destinytext);
				tDestiny.setText(getResources().getString(R.string.destino));

				ArrayAdapter<String> nombres = new ArrayAdapter<>(this, android.R.layout.select_dialog_item,CITY);



				final AutoCompleteTextView editOrigin = layout.findViewById(R.id.originedit);
				// Suggestions appear after three typed characters.
				editOrigin.setThreshold(3);
				editOrigin.setAdapter(nombres);

				final AutoCompleteTextView editDestiny = layout.findViewById(R.id.destinyedit);


				editDestiny.setThreshold(3);
				editDestiny.setAdapter(nombres);



				builder.setTitle(getResources().getString(R.string.origendestino));
				builder.setView(layout);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both fields must be non-empty; otherwise only a toast appears and
						// nothing is loaded.
						if(editOrigin.getText().length()!=0 && editDestiny.getText().length()!=0){
							showDialog( PROGRESS_DIALOG );
							// The worker thread loads a new MapaFragment into the frame and then
							// calls its refreshJSON with ROUTEMODE and the two typed texts. The
							// fragment is new, so both branches below run the same replace.
							tDialog = new Thread() {



								public void run() {

									final MapaFragment fr = new MapaFragment();

									SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
									GasolinaApp.tipoGasolina = prefs.getString( "pref", "0" );

									if( !fr.isAdded() ){
										FragmentManager fm = getSupportFragmentManager();
										FragmentTransaction ft = fm.beginTransaction();
										ft.replace( R.id.frame, fr );
										ft.commit();
									} else {
										FragmentManager fm = getSupportFragmentManager();
										FragmentTransaction ft = fm.beginTransaction();
										ft.replace( R.id.frame, fr );
										ft.commit();
									}
									fr.refreshJSON(MapaFragment.ROUTEMODE, 0, 0, editOrigin.getText().toString(), editDestiny.getText().toString());
									// The dialog is removed after refreshJSON returns.
									removeDialog( PROGRESS_DIALOG );
								}
							};
							tDialog.start();


						}else{
							Toast.makeText(getApplicationContext(), "No dejes ningun campo vacio", Toast.LENGTH_LONG).show();
						}
					}
				});
				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				Dialog dialog = builder.create();



				return dialog;


			// Any other id returns null, so showDialog with it displays nothing.
			default:
				return null;
		}

	}

	/**
	 * Sends an error report as a GET request and returns the response body with line breaks
	 * removed, or "-1" on any exception. Only tipo SENDERROR adds the query: spinner text and
	 * extra text are URL-encoded as UTF-8 (a space becomes "+"), the id is appended as a plain
	 * int, and the moved-to coordinates from GasolinaApp are added as encoded decimal strings. Any
	 * other tipo requests GasolinaApp.urlErrors alone.
	 */
	public String refreshJSONERROR(int tipo, int errorID, String spinnerValue, String extra){

		try {

			String url = "";



			if (tipo == SENDERROR) {
				url = GasolinaApp.urlErrors + "?spinnerT=" + URLEncoder.encode(spinnerValue, "UTF-8")+ "&extraT=" + URLEncoder.encode(extra, "UTF-8") + "&idGasolinera=" + errorID + "&newLat="+ URLEncoder.encode(Double.toString(GasolinaApp.movedtoLat), "UTF-8")+"&newLon="+ URLEncoder.encode(Double.toString(GasolinaApp.movedtoLon), "UTF-8");
			} else {
				url = GasolinaApp.urlErrors;
			}

			HttpURLConnection urlConnection = null;
			String result = null;
			try {
				URL urltemp = new URL(url);
				urlConnection = (HttpURLConnection) urltemp.openConnection();

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				// An empty body gives an empty string, not null, so the caller's isNumeric check
				// decides what is kept.
				result = sb.toString();

			} catch (IOException e) {
				e.printStackTrace();
				// Returned as a string so the caller's leading "-1" check treats it as failure.
				return "-1";
			} catch (Exception e) {
				e.printStackTrace();
				return "-1";
			} finally {
				// Runs on every path, including the early returns, so the connection is always
				// closed once opened.
				if (urlConnection != null) urlConnection.disconnect();
			}

			return result;
		}catch(Throwable a){}
		return "-1";
	}

	/**
	 * Downloads average statistics and returns how many rows were read, or -1 on any failure. For
	 * AVGES with pref "1", the URL is urlstatic + "?avgEsp=&pref=1" followed by
	 * GasolinaApp.secureUrl applied to the MD5 of that URL. Any other tipo requests urlstatic
	 * unchanged. It re-reads the fuel preference on each call, so the request follows the latest
	 * setting.
	 */
	public int refreshJSON(int tipo){



		try{

			SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
			GasolinaApp.tipoGasolina = prefs.getString( "pref", "0" );
			String tipoGas = "&pref=" + GasolinaApp.tipoGasolina;



			String url = GasolinaApp.urlstatic;



			if( tipo == AVGES ){
				url = GasolinaApp.urlstatic + "?avgEsp=" + tipoGas + "";
				url = url + GasolinaApp.secureUrl( GasolinaApp.md5( url ) );
				Log.d( "url", "Accediendo a " + url );
			}

			HttpURLConnection urlConnection = null;

			try{
				URL urltemp = new URL( url );
				urlConnection = (HttpURLConnection) urltemp.openConnection();
				InputStream in = new BufferedInputStream( urlConnection.getInputStream());
				BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );
				StringBuilder sb = new StringBuilder();

				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				// Data parsing
				JSONObject json_full = null; // Full JSON
				json_full = new JSONObject(sb.toString()); // Parse

				JSONArray json_results = null;
				// The response must be an object with a "results" array; each element's "result"
				// field is itself a JSON string that is parsed again to read media95.
				json_results = json_full.getJSONArray("results");

				// The array is sized to the number of results and replaced on every successful
				// parse. For three results, series1Numbers gets three values in response order.
				GasolinaApp.series1Numbers= new Number[json_results.length()];
				for( int i = 0; i < json_results.length(); i++){
					JSONObject result_item = null;
					result_item = json_results.getJSONObject(i); // one result
					String resultstring = result_item.getString("result"); // json in json
					JSONObject result_json = null;
					result_json = new JSONObject(resultstring);

					int media = result_json.getInt("media95");

					GasolinaApp.series1Numbers[i] = media;
				}

				// The chart fragment is committed only after series1Numbers is filled; a parse
				// failure leaves the current screen in place.
				GraficasAVG myFr = new GraficasAVG();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace( R.id.frame, myFr );
				fragmentTransaction.commit();


				// An empty results array returns 0, which the drawer handler treats as success.
				return json_results.length();

			} catch( IOException e ){
				e.printStackTrace();
				return -1;
			} catch( Exception e ){
				e.printStackTrace();
				return -1;
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}


		}catch (Throwable t){}

		return -1;
	}

	@Override
	protected void onResume(){
		// Refreshes the title with the current fuel type when returning to this activity, for
		// example after the preference was changed.
		getSupportActionBar().setTitle( getString( R.string.app_name ) + " - " + GasolinaApp.giveMeTipoGasolina() );

		super.onResume();
	}

	@Override
	protected void onPause(){

		// Sets the same title before the activity pauses.
		getSupportActionBar().setTitle( getString( R.string.app_name ) + " - " + GasolinaApp.giveMeTipoGasolina() );

		super.onPause();
	}

	/**
	 * Static accessors for the shared reference position used by getDistance.
	 */
	public static double getLat(){return lat;}
	public static double getLong(){return lon;}

	public static void setLat(double latitud){lat=latitud;}
	public static void setLong(double longitud){lon=longitud;}

	/**
	 * Returns the straight-line distance from the stored lat/lon to the given point, in kilometres
	 * as text with two decimals. distanceBetween writes metres into d[0]; 1534 m becomes 1.534 and
	 * is formatted "1.53", with the decimal separator of the default locale. If setLat/setLong
	 * were never called, the distance is measured from 0.0, 0.0.
	 */
	public static String getDistance(double lat2, double lon2){

		float[] d=new float[1];

		Location.distanceBetween(lat, lon, lat2, lon2, d);
		DecimalFormat df = new DecimalFormat("0.00");

		return df.format(d[0]/1000);   // meters to km
	}


}
