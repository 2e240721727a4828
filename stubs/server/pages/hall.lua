-- The hall page of the platform stand-in. It asks each script library something, shows the
-- answers in a scroll panel, and offers one component of each kind to try.
local W, H = screen.width, screen.height
local width = W - 16
local panel = ui.createScrollPanel(0, 0, W, H - 22, 6)
panel:setBGColor(0x003A80)

local function show(text)
  local label = ui.createImageText(width, text)
  panel:addComponent(label)
  return label
end

show("大厅 Hall")

-- Font: an equal font comes back as the same object; widths and style flags.
local bold = Font.getFont(0, 1, 8)
show("font cached: " .. tostring(bold == Font.getFont(0, 1, 8)) .. ", bold " .. tostring(bold:isBold())
  .. ", plain " .. tostring(bold:isPlain()) .. ", height " .. bold:getHeight())
show("widths: abc " .. bold:stringWidth("abc") .. ", a " .. bold:charWidth("a") .. ", bc "
  .. bold:charsWidth("abcd", 1, 2) .. ", abc " .. bold:substringWidth("abcd", 0, 3)
  .. ", default " .. Font.getDefaultFont():getSize() .. "/" .. Font.getFont(0):getFace())
local ok, err = pcall(Font.getFont, 1, 2)
show("getFont(1, 2): " .. tostring(err))

-- cache: a visit count kept in the record store, a data stream, and the removals.
local visits = 1
if cache.hasCache("hall/visits") then
  visits = tonumber(cache.loadStringData("hall/visits")) + 1
end
cache.saveStringData("hall/visits", tostring(visits), "v" .. visits)
show("visits kept: " .. visits .. " (version " .. cache.getVersion("hall/visits") .. ")")
local out = cache.createByteDataOS()
out:writeUTF("hall")
out:writeInt(visits)
cache.saveData("hall/data", out, "1")
local input, length = cache.loadDataIO("hall/data")
show("data stream: " .. input:readUTF() .. " " .. input:readInt() .. " (" .. length .. " bytes, "
  .. #cache.loadData("hall/data") .. " loaded)")
cache.openCacheList()
cache.saveStringData("hall/tmp1", "1", "1")
cache.saveStringData("hall/tmp2", "2", "1")
for _, key in ipairs({ "qk/account", "hall/visits", "hall/data" }) do
  if cache.hasCache(key) then cache.updateDate(key) end
end
cache.removeOldest()
cache.removeAll("hall/tmp2")
cache.saveStringData("hall/tmp3", "3", "1")
show("removed: oldest " .. tostring(not cache.hasCache("hall/tmp1")) .. ", named "
  .. tostring(not cache.hasCache("hall/tmp2")) .. ", data " .. tostring(cache.removeData("hall/tmp3")))
cache.closeCacheList()

-- http: a request and its answer, a posted body, and the queued forms.
local c = http.open("$HOSTksp/echo")
c:setRequestMethod("GET")
c:setRequestProperty("X-Page", "hall")
show("http " .. c:getResponseCode() .. " " .. tostring(c:getResponseMessage()) .. ", method "
  .. tostring(c:getHeaderField("X-Echo-Method")) .. ", x-page " .. tostring(c:getHeaderField("X-Echo-X-Page")))
show("header 0: " .. tostring(c:getHeaderFieldKey(0)) .. ", length " .. c:getLength() .. "/"
  .. c:getHeaderFieldInt("Content-Length", -1) .. ", body " .. c:openDataInputStream():readAll())
c:close()
local p = http.open("$HOSTksp/echo", 3, true)
p:setRequestMethod("POST")
local body = p:openDataOutputStream()
body:writeString("posted")
body:close()
show("post " .. p:getResponseCode() .. ": " .. p:openDataInputStream():readAll())
p:close()
http.asynGet("$HOSTksp/echo", { ["X-Async"] = "get" }, function(code, text)
  show("asynGet " .. code .. ": " .. text)
  panel:update()
end)
local queued = cache.createByteDataOS()
queued:writeString("queued body")
http.asynPost("$HOSTksp/echo", {}, function(code, text)
  show("asynPost " .. code .. ": " .. text)
  panel:update()
end, queued)

-- Components to try.
local status = ui.createTextInput(width, 18)
status:setContent("status")
local clicks = 0
local button = ui.createLabel(width, "按钮 (button)")
button:setActionListener(function()
  clicks = clicks + 1
  status:setContent("button clicked " .. clicks)
end)
local imageButton = ui.createImageLabel("/res/login/ok.png")
imageButton:setActionListener(function() status:setContent("image button") end)
local toggle = ui.createImageToggle("/res/login/login.png", "/res/login/guest.png")
local input = ui.createBorderedInput(width, 18, 16, 0)
input:setKeyListener(function(key) status:setContent("key " .. key) end)
input.onAction = function(self, key) status:setContent("typed: " .. self:getInputedText()) end
local choice = ui.createChoice(120, { "一", "二", "三" })
choice:setActionListener(function() status:setContent("choice " .. choice:getCurrentChoice()) end)
local pictures = ui.createImageChoice(120, { "/res/login/login.png", "/res/login/register.png" })
local progress = ui.createProgressBar(width - 8, 30)
progress.onAction = function(self, value) status:setContent("progress " .. value) end
local view = ui.createImageView("/res/ui/gameloading/logo.png")

for _, item in ipairs({ status, button, imageButton, toggle, input, choice, pictures, progress, view }) do
  item:setVgap(2)
  panel:addComponent(item)
end
button:setFocusedForeGroundColor(0x000000)
for i = 1, 6 do
  show("line " .. i .. " of the list")
end
panel.onFocus = function(self, item)
  if item then status:setContent("focus " .. item:getID()) end
end
panel:update()
panel:setCurrentComp(button)

function paint(g)
  panel:paintAllComponents(g)
end

function keyPressed(code, action)
  panel:keyPressed(code, action)
end

function keyReleased(code, action)
  panel:keyReleased(code, action)
end

function pointerEvent(event)
  if event:isPressed() then
    panel:pointerPressed(event:getX(), event:getY())
  elseif event:isDragged() then
    panel:pointerDragged(event:getX(), event:getY())
  else
    panel:pointerReleased(event:getX(), event:getY())
  end
end
